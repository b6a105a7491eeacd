package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for assigned, missed and remedial tests and missed presentations.
 * "assigned_tests" (seed) gives each student's assigned tests with their window (start_date..due_date); a test's
 * name, questions, time and marks come from "tests" (a paper's from "subjective_tests" with the assignment's time;
 * else from the assignment row), its attempt from the "results" that Tests' SubmitTestJson keeps, a paper's phase
 * from its latest lot of sheets (History). combine_data lists the assigned tests (type 0) or the missed ones
 * (type 1: due date passed, never taken); user_request_test keeps a request for a missed test in "test_requests".
 * The remedial operations find the weak sections of the user's results (below 60 % accuracy, as remedial_testwise)
 * and remedial_generate makes a test ("gen" id, added to "tests") of the questions the user got wrong there.
 * Missed presentations: "batch_schedule" (seed) lists each batch's classes; a class the student was absent from
 * or on leave (the day-wise attendance of student_profiles) is missed; user_request_ppt keeps requests in
 * "ppt_requests". MyAssignedTests lists the same assigned tests (my_assign_tests) and the videos and PDFs of
 * "assigned_videos" and "assigned_pdfs" (seed), with the kinds the user has (my_assign_types).
 */
class Assigned {
    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        // combine_data (TestHistoryFragment2 type 0, ralnoren.TestHistoryFragment type 1): user_id is the beta id
        server.register("combine_data", request -> {
            String user = request.param("user_id", "");
            boolean missed = request.param("type", "0").equals("1");
            JsonArray rows = new JsonArray();
            for (JsonElement element : server.list("assigned_tests")) {
                JsonObject assigned = element.getAsJsonObject();
                if (!Dashboard.text(assigned, "beta_id", "").equals(user))
                    continue;
                JsonObject result = Analysis.latest(server, user, assigned.get("test_id").getAsString());
                int status = status(assigned);
                if (missed && (status != 3 || result != null))
                    continue;
                rows.add(row(server, assigned, result, status, user));
            }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", missed ? "You have not missed any test." : "No test is assigned to you yet.");
            return page(rows, request.param("current_page", "1"), "test_history");
        });

        // user_request_test (USER_REQUEST_TEST): asks the teacher to reopen a missed test
        server.register("user_request_test", request -> {
            String user = request.param("user_id", ""), testId = request.param("test_id", "");
            JsonObject assigned = null;
            for (JsonElement element : server.list("assigned_tests"))
                if (Dashboard.text(element.getAsJsonObject(), "beta_id", "").equals(user)
                        && Dashboard.text(element.getAsJsonObject(), "test_id", "").equals(testId))
                    assigned = element.getAsJsonObject();
            if (assigned == null || status(assigned) != 3 || Analysis.latest(server, user, testId) != null)
                return Map.of("success", 0, "message", "This is not a missed test of yours.");
            if (requestState(server, "test_requests", user, "test_id", testId) != 0)
                return Map.of("success", 0, "message", "You have already requested this test.");
            JsonObject stored = new JsonObject();
            stored.addProperty("beta_id", user);
            stored.addProperty("test_id", testId);
            stored.addProperty("status", 1);
            stored.addProperty("requested_on", LocalDate.now().toString());
            server.list("test_requests").add(stored);
            return Map.of("success", 1, "message", "Your request for this test has been sent to your teacher.");
        });

        // remedial_tab_list (RemedialTabList): the categories in which the user has weak sections
        server.register("remedial_tab_list", request -> {
            Map<String, String> categories = new LinkedHashMap<>();
            for (JsonObject result : latestResults(server, request.param("user_id", ""), null))
                if (hasWeakSection(result))
                    categories.put(result.get("category_id").getAsString(), categoryName(server, result.get("category_id").getAsString()));
            if (categories.isEmpty())
                return Map.of("success", 0, "message", "No remedial test yet: your tests show no weak topic.");
            JsonArray data = new JsonArray();
            categories.forEach((id, name) -> {
                JsonObject tab = new JsonObject();
                tab.addProperty("category_name", name);
                tab.addProperty("category_id", id);
                data.add(tab);
            });
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("data", data);
            return answer;
        });

        // remedial_overall (RemedialFragment): one remedial test per weak section; subject_id is "<test_id>.<section_no>"
        server.register("remedial_overall", request -> {
            String user = request.param("user_id", "");
            JsonArray rows = new JsonArray();
            for (JsonObject result : latestResults(server, user, request.param("category_id", "")))
                for (JsonElement element : result.getAsJsonArray("sections")) {
                    JsonObject section = element.getAsJsonObject();
                    if (!weak(section))
                        continue;
                    JsonArray questions = weakQuestions(server, result, section);
                    JsonObject row = new JsonObject();
                    row.addProperty("test_name", "Remedial: " + section.get("name").getAsString() + " (" + result.get("test_name").getAsString() + ")");
                    row.addProperty("subject_id", result.get("test_id").getAsString() + "." + section.get("section_no").getAsString());
                    JsonArray topics = new JsonArray();
                    topics.add(section.get("name").getAsString() + ": " + section.get("correct").getAsString()
                            + " of " + section.get("total_questions").getAsString() + " correct");
                    row.addProperty("weak_topics", topics.toString());
                    row.addProperty("total_questions", questions.size());
                    row.addProperty("total_time", seconds(server, result, questions.size()));
                    JsonObject generated = generated(server, user, result, section);
                    row.addProperty("test_id", generated == null ? "" : generated.get("test_id").getAsString());
                    rows.add(row);
                }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "No remedial test in this category.");
            return page(rows, request.param("current_page", "1"), "data");
        });

        // remedial_generate (type 1: BriefAnalysisFragment, for ttakenid/test_id; type 2: RemedialFragment)
        server.register("remedial_generate", request -> {
            String user = request.param("user_id", ""), subject = request.param("subject_id", "");
            JsonObject result;
            String sectionNo;
            if (request.param("type", "2").equals("1")) {
                result = Analysis.result(server, request.param("ttakenid", ""), request.param("test_id", ""), request);
                sectionNo = subject;
            } else {
                int dot = subject.lastIndexOf('.');
                result = dot < 0 ? null : Analysis.latest(server, user, subject.substring(0, dot));
                sectionNo = subject.substring(dot + 1);
            }
            JsonObject section = null;
            for (JsonElement element : result == null ? new JsonArray() : result.getAsJsonArray("sections"))
                if (element.getAsJsonObject().get("section_no").getAsString().equals(sectionNo))
                    section = element.getAsJsonObject();
            if (section == null || !weak(section))
                return Map.of("success", 0, "message", "There is no weak topic to practise in this test.");
            JsonObject generated = generated(server, user, result, section);
            if (generated == null)
                generated = generate(server, user, result, section);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("handle", 1);
            answer.add("test_id", generated.get("test_id"));
            answer.addProperty("isMock", 0);
            answer.addProperty("lang", 1);
            answer.addProperty("ttaken_id", "0");
            answer.addProperty("category_name", categoryName(server, result.get("category_id").getAsString()));
            return answer;
        });

        // my_assign_types (MyAssignedTests, TYPES): the kinds of items assigned to the user (1 tests, 2 videos, 3 PDFs)
        server.register("my_assign_types", request -> {
            String user = request.param("user_id", "");
            JsonArray types = new JsonArray();
            String[] lists = {"assigned_tests", "assigned_videos", "assigned_pdfs"}, names = {"Tests", "Videos", "PDFs"};
            for (int i = 0; i < lists.length; i++)
                if (Dashboard.find(server.list(lists[i]), "beta_id", user) != null) {
                    JsonObject type = new JsonObject();
                    type.addProperty("id", i + 1);
                    type.addProperty("type", names[i]);
                    types.add(type);
                }
            if (types.isEmpty())
                return Map.of("success", 0, "message", "Nothing is assigned to you yet.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("types", types);
            return answer;
        });

        // my_assign_tests (MyAssignedTests: MY_ASSIGNED_TESTS, TYPED_TESTS): the user's items of test_type 1, 2 or 3
        server.register("my_assign_tests", request -> {
            String user = request.param("user_id", ""), type = request.param("test_type", "1");
            JsonArray rows = new JsonArray();
            if (type.equals("1")) {
                for (JsonElement element : server.list("assigned_tests")) {
                    JsonObject assigned = element.getAsJsonObject();
                    // a subjective paper is not listed: this list opens each test in TestInfo
                    if (!Dashboard.text(assigned, "beta_id", "").equals(user) || History.subjective(server, assigned.get("test_id").getAsString()) != null)
                        continue;
                    JsonObject result = Analysis.latest(server, user, assigned.get("test_id").getAsString());
                    JsonObject full = row(server, assigned, result, status(assigned), user);
                    JsonObject row = new JsonObject();
                    row.add("handle", full.get("handle"));
                    row.add("test_name", full.get("test_name"));
                    row.add("testid", full.get("testid"));
                    row.add("total_score", full.get("total_score"));
                    row.addProperty("time", full.get("total_time").getAsString());
                    row.addProperty("num_ques", full.get("tot_ques").getAsString());
                    row.addProperty("ttakenid", full.get("ttakenid").getAsString());
                    row.add("assigned_date", full.get("added_date"));
                    row.addProperty("status", new String[]{"", "Upcoming", "Active", "Expired"}[full.get("status").getAsInt()]);
                    row.add("category_id", full.get("category_id"));
                    row.add("analysis_link", full.get("link"));
                    row.addProperty("is_header", 0);
                    row.add("category", full.get("cat_name"));
                    row.add("lang", full.get("lang"));
                    row.add("section_count", full.get("section_count"));
                    row.add("isMock", full.get("ismock"));
                    row.add("start_date", full.get("start_date"));
                    rows.add(row);
                }
            } else {
                for (JsonElement element : server.list(type.equals("2") ? "assigned_videos" : "assigned_pdfs"))
                    if (Dashboard.text(element.getAsJsonObject(), "beta_id", "").equals(user)) {
                        JsonObject row = type.equals("2") ? Dashboard.pick(element.getAsJsonObject(), "image", "link", "test_name", "test_type", "description")
                                : Dashboard.pick(element.getAsJsonObject(), "pdf_link", "pdf_name");
                        String link = type.equals("2") ? "link" : "pdf_link";
                        row.addProperty(link, type.equals("2") ? Catalogue.videoLink(server, row.get(link).getAsString()) : Catalogue.absolute(server, row.get(link).getAsString()));
                        rows.add(row);
                    }
            }
            if (rows.isEmpty())
                return Map.of("success", 0, "message", "Nothing of this kind is assigned to you.");
            JsonObject answer = page(rows, request.param("current_page", "1"), type.equals("1") ? "assigned_tests" : "data");
            answer.addProperty("type", Integer.parseInt(type));
            return answer;
        });

        // student_schedule_topics (MissedPptFragment): the student's batches, their subjects and topics
        server.register("student_schedule_topics", request -> {
            JsonArray batches = new JsonArray();
            for (JsonObject batch : batches(server, request.param("beta_id", ""))) {
                Map<String, JsonObject> subjects = new LinkedHashMap<>();
                for (JsonElement element : server.list("batch_schedule")) {
                    JsonObject session = element.getAsJsonObject();
                    if (!session.get("batch_id").getAsString().equals(batch.get("id").getAsString()))
                        continue;
                    String name = session.get("subject_name").getAsString();
                    JsonObject subject = subjects.computeIfAbsent(session.get("subject_id").getAsString(), id -> {
                        JsonObject s = new JsonObject(), topics = new JsonObject();
                        s.addProperty("subject_id", id);
                        s.addProperty("subject_name", name);
                        topics.add("topics", new JsonArray());
                        s.add(name, topics);
                        return s;
                    });
                    JsonArray topics = subject.getAsJsonObject(name).getAsJsonArray("topics");
                    if (!topics.contains(session.get("topic")))
                        topics.add(session.get("topic"));
                }
                JsonObject row = new JsonObject();
                row.add("batch_id", batch.get("id"));
                row.add("batch_name", batch.get("name"));
                JsonArray list = new JsonArray();
                subjects.values().forEach(list::add);
                row.add("subjects", list);
                batches.add(row);
            }
            if (batches.isEmpty())
                return Map.of("success", 0, "message", "No class is scheduled for your batches.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("batches", batches);
            return answer;
        });

        // student_schedule_topic_ppts (GET_MISSED_PPT): the classes of the topic that the student missed
        server.register("student_schedule_topic_ppts", request -> {
            String user = request.param("beta_id", "");
            JsonObject batch = null;
            for (JsonObject b : batches(server, user))
                if (b.get("id").getAsString().equals(request.param("batch_id", "")))
                    batch = b;
            if (batch == null)
                return Map.of("success", 0, "message", "This batch is not yours.");
            JsonArray missed = new JsonArray();
            for (JsonElement element : server.list("batch_schedule")) {
                JsonObject session = element.getAsJsonObject();
                if (!session.get("batch_id").getAsString().equals(batch.get("id").getAsString())
                        || !session.get("subject_id").getAsString().equals(request.param("subject_id", ""))
                        || !session.get("topic").getAsString().equals(request.param("topic", ""))
                        || !absent(batch, session.get("date").getAsString()))
                    continue;
                JsonObject row = Dashboard.pick(session, "topic_name", "date", "topic_id");
                row.addProperty("request_ppt", requestState(server, "ppt_requests", user, "topic_id", session.get("topic_id").getAsString()));
                missed.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("missed_topics", missed);
            return answer;
        });

        // user_request_ppt (USER_REQUEST_PPT): asks for the presentation of a missed class
        server.register("user_request_ppt", request -> {
            String user = request.param("user_id", ""), topicId = request.param("topic_id", "");
            JsonObject session = Dashboard.find(server.list("batch_schedule"), "topic_id", topicId);
            boolean mine = false;
            for (JsonObject batch : batches(server, user))
                mine |= session != null && batch.get("id").getAsString().equals(session.get("batch_id").getAsString())
                        && absent(batch, session.get("date").getAsString());
            if (!mine)
                return Map.of("success", 0, "message", "You did not miss this class.");
            if (requestState(server, "ppt_requests", user, "topic_id", topicId) != 0)
                return Map.of("success", 0, "message", "You have already requested this presentation.");
            JsonObject stored = new JsonObject();
            stored.addProperty("beta_id", user);
            stored.addProperty("topic_id", topicId);
            stored.addProperty("status", 1);
            stored.addProperty("requested_on", LocalDate.now().toString());
            server.list("ppt_requests").add(stored);
            return Map.of("success", 1, "message", "Your request for the presentation has been sent.");
        });
    }

    /** 1 = not open yet, 2 = open now, 3 = due date passed. */
    static int status(JsonObject assigned) {
        String today = LocalDate.now().toString();
        if (today.compareTo(assigned.get("start_date").getAsString()) < 0)
            return 1;
        return today.compareTo(assigned.get("due_date").getAsString()) > 0 ? 3 : 2;
    }

    static JsonObject row(StubServer server, JsonObject assigned, JsonObject result, int status, String user) {
        String testId = assigned.get("test_id").getAsString();
        JsonObject test = Tests.findTest(server, testId), paper = History.subjective(server, testId);
        int questions = 0, time, marks = 0, sections = 0;
        if (paper != null) {
            questions = paper.getAsJsonArray("questions").size();
            marks = paper.get("max_marks").getAsInt();
            time = assigned.get("total_time").getAsInt();
            sections = 1;
        } else if (test != null) {
            for (JsonElement element : test.getAsJsonArray("sections")) {
                int count = element.getAsJsonObject().getAsJsonArray("question_array").size();
                questions += count;
                marks += count * element.getAsJsonObject().get("correct").getAsInt();
                sections++;
            }
            time = test.get("total_time_in_sec").getAsInt();
        } else {
            questions = assigned.get("tot_ques").getAsInt();
            marks = assigned.get("max_score").getAsInt();
            time = assigned.get("total_time").getAsInt();
            sections = 1;
        }
        JsonObject facts = Dashboard.find(server.list("catalogue_tests"), "test_id", testId); // the test's own languages, handle and mock flag
        facts = facts == null ? new JsonObject() : facts;
        JsonObject row = new JsonObject();
        row.addProperty("is_header", 0);
        row.addProperty("testid", testId);
        row.addProperty("test_name", (paper != null ? paper : test != null ? test : assigned).get("test_name").getAsString());
        row.addProperty("handle", Integer.parseInt(Dashboard.text(facts, "handle", "1")));
        String ttaken = result == null ? "0" : result.get("ttaken_id").getAsString();
        row.addProperty("link", Dashboard.text(facts, "handle", "1").equals("0") ? Catalogue.webTest(server, testId, user, ttaken) : "");
        row.addProperty("lang", Integer.parseInt(Dashboard.text(facts, "lang", "1")));
        row.addProperty("ttakenid", ttaken.matches("[0-9]+") ? Integer.parseInt(ttaken) : 1);
        row.addProperty("max_score", marks);
        row.addProperty("tot_ques", questions);
        row.addProperty("total_time", time);
        row.add("added_date", assigned.get("added_date"));
        row.add("category_id", assigned.get("category_id"));
        row.addProperty("cat_name", categoryName(server, assigned.get("category_id").getAsString()));
        row.addProperty("ismock", Integer.parseInt(Dashboard.text(facts, "isMock", "0")));
        row.addProperty("status", status);
        // a paper's latest lot: none yet (Take Test), uploaded (Solutions Available) or checked (Result Available)
        JsonObject sheet = paper == null ? null : History.lastSheet(server, user, paper);
        String lot = sheet == null ? "0" : sheet.get("paper_lot_id").getAsString();
        JsonObject evaluation = Dashboard.find(server.list("sheet_evaluations"), "paper_lot_id", lot);
        row.addProperty("score", result != null ? result.get("score").getAsString() : evaluation != null ? History.marks(evaluation, paper) : "");
        row.addProperty("lot_id", lot);
        row.addProperty("isSubjectiveTest", paper == null ? 0 : 1);
        row.addProperty("isUploaded", sheet == null ? "0" : "1");
        row.addProperty("isChecked", evaluation == null ? "0" : "1");
        row.addProperty("isResultReleased", result == null && evaluation == null ? "0" : "1");
        row.addProperty("phase_text", paper == null ? "" : sheet == null ? "Take Test" : evaluation == null ? "Solutions Available" : "Result Available");
        row.addProperty("test_level", Dashboard.text(assigned, "test_level", "1"));
        if (result != null)
            row.addProperty("pdf_link", "");
        row.addProperty("total_score", String.valueOf(marks));
        row.add("start_date", assigned.get("start_date"));
        row.add("due_date", assigned.get("due_date"));
        row.addProperty("tot_time", time / 60 + " mins");
        row.addProperty("subjective_status", status == 1 ? "upcoming" : "");
        row.addProperty("percentage", result == null ? "" : result.get("percentage").getAsString());
        row.addProperty("graph_data", "");
        row.addProperty("section_count", sections);
        row.addProperty("test_requested", requestState(server, "test_requests", user, "test_id", testId));
        return row;
    }

    /** The page of rows asked for (1-based), with current_page and total_pages, under the given key. */
    static JsonObject page(JsonArray rows, String pageParam, String key) {
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, Integer.parseInt(pageParam)), pages);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++)
            slice.add(rows.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("current_page", page);
        answer.addProperty("total_pages", pages);
        answer.add(key, slice);
        return answer;
    }

    /** The state of the user's request (1 requested, 2 accepted, 3 rejected), 0 when there is none. */
    static int requestState(StubServer server, String list, String user, String key, String value) {
        for (JsonElement element : server.list(list))
            if (element.getAsJsonObject().get("beta_id").getAsString().equals(user)
                    && element.getAsJsonObject().get(key).getAsString().equals(value))
                return element.getAsJsonObject().get("status").getAsInt();
        return 0;
    }

    static String categoryName(StubServer server, String categoryId) {
        JsonObject category = Dashboard.find(server.list("categories"), "id", categoryId);
        return category == null ? categoryId : category.get("name").getAsString();
    }

    /** The user's last result of each test (in the category, when one is given); generated tests aside. */
    static Iterable<JsonObject> latestResults(StubServer server, String user, String categoryId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonElement element : server.list("results")) {
            JsonObject result = element.getAsJsonObject();
            if ((result.get("beta_id").getAsString().equals(user) || result.get("user_id").getAsString().equals(user))
                    && (categoryId == null || result.get("category_id").getAsString().equals(categoryId))
                    && !result.get("test_id").getAsString().startsWith("gen"))
                latest.put(result.get("test_id").getAsString(), result);
        }
        return latest.values();
    }

    /** A section answered below 60 % accuracy, or not at all (as remedial_testwise). */
    static boolean weak(JsonObject section) {
        int attempted = section.get("attempted").getAsInt();
        return attempted == 0 || section.get("correct").getAsInt() * 100 < 60 * attempted;
    }

    static boolean hasWeakSection(JsonObject result) {
        for (JsonElement element : result.getAsJsonArray("sections"))
            if (weak(element.getAsJsonObject()))
                return true;
        return false;
    }

    /** The section's questions that the result did not get right, as the test holds them. */
    static JsonArray weakQuestions(StubServer server, JsonObject result, JsonObject section) {
        JsonArray questions = new JsonArray();
        JsonObject test = Tests.findTest(server, result.get("test_id").getAsString());
        if (test == null)
            return questions;
        for (JsonElement answer : result.getAsJsonArray("answers")) {
            JsonObject scored = answer.getAsJsonObject();
            if (!scored.get("sec_no").getAsString().equals(section.get("section_no").getAsString()) || scored.get("status").getAsString().equals("correct"))
                continue;
            for (JsonElement s : test.getAsJsonArray("sections"))
                for (JsonElement q : s.getAsJsonObject().getAsJsonArray("question_array"))
                    if (q.getAsJsonObject().get("question_id").getAsString().equals(scored.get("qid").getAsString()))
                        questions.add(q.deepCopy());
        }
        return questions;
    }

    /** The time the source test gives that many questions, in seconds. */
    static int seconds(StubServer server, JsonObject result, int questions) {
        JsonObject test = Tests.findTest(server, result.get("test_id").getAsString());
        int total = result.get("total_questions").getAsInt();
        return test == null || total == 0 ? 60 * questions : test.get("total_time_in_sec").getAsInt() * questions / total;
    }

    /** The remedial test already made for this weak section of this attempt and not taken yet, or null. */
    static JsonObject generated(StubServer server, String user, JsonObject result, JsonObject section) {
        for (JsonElement element : server.list("remedial_tests")) {
            JsonObject made = element.getAsJsonObject();
            if (made.get("beta_id").getAsString().equals(user) && made.get("ttaken_id").getAsString().equals(result.get("ttaken_id").getAsString())
                    && made.get("section_no").getAsString().equals(section.get("section_no").getAsString())
                    && Analysis.latest(server, user, made.get("test_id").getAsString()) == null)
                return made;
        }
        return null;
    }

    /** Makes a test of the section's wrongly answered questions, adds it to "tests" and records it. */
    static JsonObject generate(StubServer server, String user, JsonObject result, JsonObject section) {
        JsonObject source = Tests.findTest(server, result.get("test_id").getAsString());
        JsonArray questions = weakQuestions(server, result, section);
        JsonObject test = new JsonObject();
        test.addProperty("test_id", "gen" + (1 + server.list("remedial_tests").size()));
        test.addProperty("test_name", "Remedial: " + section.get("name").getAsString());
        test.addProperty("total_time_in_sec", seconds(server, result, questions.size()));
        test.addProperty("allow_section_switch", 1);
        if (source != null && source.has("instruction"))
            test.add("instruction", source.get("instruction"));
        JsonObject part = new JsonObject();
        for (JsonElement element : source == null ? new JsonArray() : source.getAsJsonArray("sections"))
            if (element.getAsJsonObject().get("section_no").getAsString().equals(section.get("section_no").getAsString()))
                for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet())
                    part.add(field.getKey(), field.getValue().deepCopy());
        part.addProperty("section_no", 1);
        part.addProperty("time_sec", test.get("total_time_in_sec").getAsInt());
        part.add("question_array", questions);
        JsonArray sections = new JsonArray();
        sections.add(part);
        test.add("sections", sections);
        if (source != null && source.has("images"))
            test.add("images", source.get("images").deepCopy());
        server.list("tests").add(test);
        JsonObject made = new JsonObject();
        made.addProperty("beta_id", user);
        made.add("test_id", test.get("test_id"));
        made.add("source_test_id", result.get("test_id"));
        made.add("ttaken_id", result.get("ttaken_id"));
        made.add("section_no", section.get("section_no"));
        server.list("remedial_tests").add(made);
        return made;
    }

    /** The student's batches with their day-wise attendance (student_profiles). */
    static Iterable<JsonObject> batches(StubServer server, String betaId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonObject profile = Dashboard.find(server.list("student_profiles"), "beta_id", betaId);
        if (profile != null && profile.has("batches"))
            for (JsonElement batch : profile.getAsJsonArray("batches"))
                list.add(batch.getAsJsonObject());
        return list;
    }

    /** Whether the student was absent from, or on leave on, the batch's class of that date. */
    static boolean absent(JsonObject batch, String date) {
        for (JsonElement element : batch.has("attendance") ? batch.getAsJsonArray("attendance") : new JsonArray()) {
            JsonObject day = element.getAsJsonObject();
            if (day.get("date").getAsString().equals(date))
                return !day.get("status").getAsString().equalsIgnoreCase("Present");
        }
        return false;
    }
}

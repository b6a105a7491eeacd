package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (StubServer) operations for test history and subjective tests with answer sheets.
 * The history lists what the user submitted: the results that Tests' SubmitTestJson keeps in "results"
 * (objective) and the subjective tests of the seed's "subjective_tests" whose paper the user downloaded
 * (kept in "paper_downloads") or whose answer sheets the user uploaded (kept in "answer_sheets", one entry
 * per sheet, grouped by paper lot). A lot is checked when "sheet_evaluations" holds its marks; then its
 * report shows them. The papers, solutions, checked sheets and reports are small PDFs made from that data.
 */
class History {
    static final String[] KINDS = {"All", "Normal", "Remedial", "Generated", "Challenge"};
    static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        // history_tab (TestHistoryTabList, HISTORY_TAB): each tab's type is the action that loads it; only the
        // objective history, as TestHistoryFragment reads no subjective row (TestHistory's tab_type 1 lists those)
        server.register("history_tab", request -> {
            JsonArray tabs = new JsonArray();
            tabs.add(tab("Objective", "test_history"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("data", tabs);
            return answer;
        });

        // test_history (TestHistoryFragment, TestHistoryZero/OneFragment, TEST_HISTORY): tab_type 1 = subjective
        server.register("test_history", request -> history(server, request, request.param("tab_type", "0").equals("1")));

        // get_test_categories (TestHistory, TestHistoryFilter, OPEN_TESTS): the client's categories
        server.register("get_test_categories", request -> {
            JsonArray courses = new JsonArray();
            if (request.param("show_sub_cat", "0").equals("1"))
                courses.add(course("", "All"));
            for (JsonElement element : server.list("categories")) {
                JsonObject category = element.getAsJsonObject();
                if (Dashboard.text(category, "client_id", "").equals(request.param("client_id", "")))
                    courses.add(course(category.get("id").getAsString(), category.get("name").getAsString()));
            }
            if (courses.isEmpty())
                return Map.of("success", 0, "message", "No test categories for your institute.");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("courses", courses);
            return answer;
        });

        // test_pdf (DownloadTabFragment, GET_PDF_LINK): the question paper's link; the download is remembered
        server.register("test_pdf", request -> {
            JsonObject test = subjective(server, request.param("test_id", ""));
            if (test == null)
                return Map.of("success", 0, "message", "There is no question paper for this test.");
            String user = request.param("user_id", "");
            if (downloads(server, user, test).isEmpty()) {
                JsonObject download = new JsonObject();
                download.add("test_id", test.get("test_id"));
                download.addProperty("user_id", user);
                download.addProperty("date", now());
                server.list("paper_downloads").add(download);
            }
            return Map.of("success", 1, "test_pdf", server.baseUrl() + "/app/subjective_papers/" + test.get("test_id").getAsString() + "/paper.pdf");
        });
        // The paper and the solutions of a test: GET .../subjective_papers/<test_id>/paper.pdf | solution.pdf
        server.register("paper.pdf", request -> paperPdf(server, request, "questions", "Question paper"));
        server.register("solution.pdf", request -> paperPdf(server, request, "solutions", "Solutions"));

        // multiple_images (UploadDialogFragment, BackgroundSheetUploading): one answer sheet; sheet 1 of a new
        // paper (paper_lot_id 0) opens a lot, the others join the lot they name; a checked lot takes no more
        // sheets, so a sheet naming one opens a lot of its own
        server.register("multiple_images", request -> {
            JsonObject test = subjective(server, request.param("test_id", ""));
            Request.Part photo = request.files.get("photo");
            if (test == null)
                return Map.of("success", 0, "message", "There is no such test.");
            if (photo == null || photo.bytes.length == 0)
                return Map.of("success", 0, "message", "No image of the sheet was received.");
            String lot = request.param("paper_lot_id", "0");
            if (lot.isEmpty() || lot.equals("0") || Dashboard.find(server.list("sheet_evaluations"), "paper_lot_id", lot) != null)
                lot = String.valueOf(lastLot(server) + 1);
            JsonArray sheets = server.list("answer_sheets");
            for (int i = sheets.size() - 1; i >= 0; i--) {
                JsonObject old = sheets.get(i).getAsJsonObject();
                if (old.get("paper_lot_id").getAsString().equals(lot) && old.get("sheet_no").getAsString().equals(request.param("sheet_no", "")))
                    sheets.remove(i);
            }
            JsonObject sheet = new JsonObject();
            sheet.add("test_id", test.get("test_id"));
            sheet.addProperty("user_id", request.param("user_id", ""));
            sheet.addProperty("paper_lot_id", lot);
            sheet.addProperty("sheet_no", request.param("sheet_no", ""));
            sheet.addProperty("order_id", request.param("order_id", ""));
            sheet.addProperty("product_id", request.param("product_id", ""));
            sheet.addProperty("file_name", photo.filename);
            sheet.addProperty("image", Base64.getEncoder().encodeToString(photo.bytes));
            sheet.addProperty("date", now());
            sheets.add(sheet);
            return Map.of("success", 1, "paper_lot_id", lot, "message", "Sheet " + request.param("sheet_no", "") + " uploaded.");
        });

        // solution_pdf (SolutionFragment, GET_SOLUTION): open once the user's sheets of that lot are in
        server.register("solution_pdf", request -> {
            JsonObject test = subjective(server, request.param("test_id", ""));
            if (test == null || lotSheets(server, request.param("user_id", ""), test, request.param("lot_id", "")).isEmpty())
                return Map.of("success", 0, "message", "<b>Solutions are available after you upload your answer sheets.</b>");
            JsonObject data = new JsonObject();
            data.addProperty("solution_pdf", server.baseUrl() + "/app/subjective_papers/" + test.get("test_id").getAsString() + "/solution.pdf");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.add("data", data);
            return answer;
        });

        // test_score (ReportFragment, REPORT_TAB): the marks of a checked lot with its report and checked sheets
        server.register("test_score", request -> {
            JsonObject test = subjective(server, request.param("test_id", ""));
            String user = request.param("user_id", ""), lot = request.param("paper_lot_id", "");
            if (test == null || lotSheets(server, user, test, lot).isEmpty())
                return Map.of("success", 0, "message", "Upload your answer sheets to get your report.");
            JsonObject evaluation = Dashboard.find(server.list("sheet_evaluations"), "paper_lot_id", lot);
            if (evaluation == null)
                return Map.of("success", 0, "message", "Your answer sheets are being checked. Your result will be available soon.");
            JsonObject rating = null;
            for (JsonElement element : server.list("dashboard_ratings"))
                if (element.getAsJsonObject().get("test_id").getAsString().equals(test.get("test_id").getAsString())
                        && element.getAsJsonObject().get("user_id").getAsString().equals(user))
                    rating = element.getAsJsonObject();
            String lotUrl = server.baseUrl() + "/app/subjective_lots/" + lot;
            JsonObject answer = new JsonObject();
            answer.addProperty("success", 1);
            answer.addProperty("total_marks", marks(evaluation, test));
            answer.addProperty("check_sheet", lotUrl + "/checked.pdf");
            answer.addProperty("pdf_link", lotUrl + "/report.pdf");
            answer.addProperty("feedback_id", rating == null ? "0" : rating.get("id").getAsString());
            answer.addProperty("ttaken_id", lot);
            answer.addProperty("percentage_data", 0);
            return answer;
        });
        // A checked lot's report and its checked sheets: GET .../subjective_lots/<lot>/report.pdf | checked.pdf
        server.register("report.pdf", request -> lotPdf(server, request, true));
        server.register("checked.pdf", request -> lotPdf(server, request, false));

        // dashboard_rating (UserRating, DASHBOARD_RATING): the user's rating of a checked test
        server.register("dashboard_rating", request -> {
            double stars = Double.parseDouble(request.param("rating", "0"));
            if (stars < 1 || stars > 5)
                return Map.of("success", 0, "message", "Please rate from 1 to 5 stars.");
            JsonObject rating = new JsonObject();
            rating.addProperty("id", String.valueOf(server.list("dashboard_ratings").size() + 1));
            for (String key : new String[]{"user_id", "test_id", "rating", "message", "reasons"})
                rating.addProperty(key, request.param(key, ""));
            server.list("dashboard_ratings").add(rating);
            return Map.of("success", 1, "message", "Thank you for your feedback.");
        });
    }

    /** One page of the user's history of one kind, narrowed by the filter the request carries. */
    static Object history(StubServer server, Request request, boolean subjective) {
        String user = request.param("user_id", "");
        List<JsonObject> rows = new ArrayList<>();
        if (subjective) {
            for (JsonElement element : server.list("subjective_tests")) {
                JsonObject row = subjectiveRow(server, user, element.getAsJsonObject());
                if (row != null && matches(server, request, row, 1))
                    rows.add(row);
            }
        } else {
            for (JsonElement element : server.list("results")) {
                JsonObject result = element.getAsJsonObject();
                if (!result.get("user_id").getAsString().equals(user) && !result.get("beta_id").getAsString().equals(user))
                    continue;
                JsonObject test = Tests.findTest(server, result.get("test_id").getAsString());
                int kind = kind(test);
                JsonObject row = objectiveRow(server, result, test, kind);
                if (matches(server, request, row, kind))
                    rows.add(row);
            }
        }
        if (rows.isEmpty())
            return Map.of("success", 0, "message", "No tests found.");
        rows.sort((a, b) -> b.get("added_date").getAsString().compareTo(a.get("added_date").getAsString()));
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.max(1, Math.min(pages, Integer.parseInt(request.param("current_page", "1"))));
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE)))
            list.add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.addProperty("current_page", page);
        answer.addProperty("total_pages", pages);
        answer.add("test_history", list);
        return answer;
    }

    /** Whether a row passes the filter: category, sub-category, test type (1-4) and date range. */
    static boolean matches(StubServer server, Request request, JsonObject row, int kind) {
        String category = request.param("category_id", ""), subCategory = request.param("sub_cat_id", "");
        String from = request.param("from_date", ""), to = request.param("to_date", "");
        int type = Integer.parseInt(request.param("test_type", "0").isEmpty() ? "0" : request.param("test_type", "0"));
        String date = row.get("added_date").getAsString().substring(0, 10);
        return (category.isEmpty() || category.equals(row.get("category_id").getAsString()))
                && (subCategory.isEmpty() || subCategory.equals(Dashboard.text(row, "sub_cat_id", "")))
                && (type == 0 || type == kind)
                && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
    }

    /** A test's type for the filter (1 normal, 2 remedial, 3 generated, 4 challenge); 1 when it names none. */
    static int kind(JsonObject test) {
        String type = test == null ? "" : Dashboard.text(test, "test_type", "");
        return type.matches("[1-4]") ? Integer.parseInt(type) : 1;
    }

    static JsonObject objectiveRow(StubServer server, JsonObject result, JsonObject test, int kind) {
        JsonObject row = new JsonObject();
        row.add("test_name", result.get("test_name"));
        row.add("testId", result.get("test_id"));
        row.addProperty("score", result.get("score").getAsString() + "/" + result.get("total_marks").getAsString());
        row.add("max_score", result.get("total_marks"));
        row.add("test_taken", result.get("ttaken_id"));
        row.add("added_date", result.get("submitted_at"));
        row.add("category_id", result.get("category_id"));
        row.addProperty("category", categoryName(server, result.get("category_id").getAsString()));
        row.addProperty("sub_cat_id", test == null ? "" : Dashboard.text(test, "sub_cat_id", ""));
        row.addProperty("handle", 1);
        row.addProperty("is_header", 0);
        row.addProperty("section_count", result.getAsJsonArray("sections").size());
        row.addProperty("isMock", test == null ? 0 : Integer.parseInt(Dashboard.text(test, "is_mock", "0")));
        row.addProperty("lang", Integer.parseInt(result.get("lang_id").getAsString()));
        row.addProperty("test_type", KINDS[Math.max(0, Math.min(kind, KINDS.length - 1))]);
        row.addProperty("isSubjectiveTest", "0");
        row.add("tot_ques", result.get("total_questions"));
        row.addProperty("lot_id", "0");
        row.addProperty("phase_text", "");
        return row;
    }

    /** The user's row of a subjective test: its latest lot and phase, or null when the user never took it. */
    static JsonObject subjectiveRow(StubServer server, String user, JsonObject test) {
        List<JsonObject> downloads = downloads(server, user, test);
        JsonObject lastSheet = lastSheet(server, user, test);
        if (downloads.isEmpty() && lastSheet == null)
            return null;
        String lot = lastSheet == null ? "0" : lastSheet.get("paper_lot_id").getAsString();
        JsonObject evaluation = Dashboard.find(server.list("sheet_evaluations"), "paper_lot_id", lot);
        JsonObject row = new JsonObject();
        row.add("test_name", test.get("test_name"));
        row.add("testId", test.get("test_id"));
        row.addProperty("score", evaluation == null ? "" : marks(evaluation, test));
        row.add("max_score", test.get("max_marks"));
        row.addProperty("test_taken", lot);
        row.addProperty("added_date", lastSheet != null ? lastSheet.get("date").getAsString() : downloads.get(0).get("date").getAsString());
        row.add("category_id", test.get("category_id"));
        row.addProperty("category", categoryName(server, test.get("category_id").getAsString()));
        row.addProperty("handle", 1);
        row.addProperty("is_header", 0);
        row.addProperty("section_count", 1);
        row.addProperty("isMock", 0);
        row.addProperty("test_type", "Subjective");
        row.addProperty("isSubjectiveTest", "1");
        row.addProperty("tot_ques", test.getAsJsonArray("questions").size());
        row.addProperty("lot_id", lot);
        row.addProperty("phase_text", lastSheet == null ? "Downloaded" : evaluation == null ? "Result Awaited" : "Result Available");
        return row;
    }

    /** The user's last uploaded sheet of the test (its lot is the latest), or null. */
    static JsonObject lastSheet(StubServer server, String user, JsonObject test) {
        JsonObject last = null;
        for (JsonElement element : server.list("answer_sheets")) {
            JsonObject sheet = element.getAsJsonObject();
            if (sheet.get("test_id").getAsString().equals(test.get("test_id").getAsString()) && sheet.get("user_id").getAsString().equals(user))
                last = sheet;
        }
        return last;
    }

    static JsonObject subjective(StubServer server, String testId) {
        return Dashboard.find(server.list("subjective_tests"), "test_id", testId);
    }

    static List<JsonObject> downloads(StubServer server, String user, JsonObject test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.list("paper_downloads"))
            if (element.getAsJsonObject().get("test_id").getAsString().equals(test.get("test_id").getAsString())
                    && element.getAsJsonObject().get("user_id").getAsString().equals(user))
                found.add(element.getAsJsonObject());
        return found;
    }

    /** The sheets of one lot of the user's paper of the test. */
    static List<JsonObject> lotSheets(StubServer server, String user, JsonObject test, String lot) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.list("answer_sheets")) {
            JsonObject sheet = element.getAsJsonObject();
            if (sheet.get("paper_lot_id").getAsString().equals(lot) && sheet.get("user_id").getAsString().equals(user)
                    && sheet.get("test_id").getAsString().equals(test.get("test_id").getAsString()))
                found.add(sheet);
        }
        return found;
    }

    static int lastLot(StubServer server) {
        int last = 90000;
        for (JsonElement element : server.list("answer_sheets"))
            last = Math.max(last, element.getAsJsonObject().get("paper_lot_id").getAsInt());
        return last;
    }

    static String marks(JsonObject evaluation, JsonObject test) {
        return evaluation.get("marks").getAsString() + "/" + test.get("max_marks").getAsString();
    }

    static String categoryName(StubServer server, String id) {
        JsonObject category = Dashboard.find(server.list("categories"), "id", id);
        return category == null ? "" : category.get("name").getAsString();
    }

    static JsonObject tab(String name, String type) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("type", type);
        return tab;
    }

    static JsonObject course(String id, String name) {
        JsonObject course = new JsonObject();
        course.addProperty("course_id", id);
        course.addProperty("course_name", name);
        JsonArray subCategories = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("course_sub_id", "");
        all.addProperty("course_sub_name", "All");
        subCategories.add(all);
        course.add("course_detail", subCategories);
        return course;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The test of the path .../subjective_papers/<test_id>/<file> as a PDF of its questions or solutions. */
    static Object paperPdf(StubServer server, Request request, String part, String title) {
        String[] segments = request.path.split("/");
        JsonObject test = subjective(server, segments.length > 1 ? segments[segments.length - 2] : "");
        if (test == null)
            return StubServer.Reply.json(404, Map.of("success", 0, "message", "No such test"));
        List<String> lines = new ArrayList<>();
        lines.add(test.get("test_name").getAsString() + " - " + title);
        int number = 0;
        for (JsonElement line : test.getAsJsonArray(part))
            lines.add(++number + ". " + line.getAsString());
        return StubServer.Reply.bytes(pdf(lines), "application/pdf");
    }

    /** The lot of the path .../subjective_lots/<lot>/<file> as a PDF of its report or of its checked sheets. */
    static Object lotPdf(StubServer server, Request request, boolean report) {
        String[] segments = request.path.split("/");
        String lot = segments.length > 1 ? segments[segments.length - 2] : "";
        JsonObject evaluation = Dashboard.find(server.list("sheet_evaluations"), "paper_lot_id", lot);
        JsonObject sheet = Dashboard.find(server.list("answer_sheets"), "paper_lot_id", lot);
        if (evaluation == null || sheet == null)
            return StubServer.Reply.json(404, Map.of("success", 0, "message", "This paper is not checked yet"));
        JsonObject test = subjective(server, sheet.get("test_id").getAsString());
        List<String> lines = new ArrayList<>();
        lines.add(test.get("test_name").getAsString() + (report ? " - Report" : " - Checked answer sheets"));
        lines.add("Marks: " + marks(evaluation, test));
        lines.add(report ? "Remarks: " + Dashboard.text(evaluation, "remarks", "") : "Sheets checked: " + lotCount(server, lot));
        return StubServer.Reply.bytes(pdf(lines), "application/pdf");
    }

    static int lotCount(StubServer server, String lot) {
        int count = 0;
        for (JsonElement element : server.list("answer_sheets"))
            if (element.getAsJsonObject().get("paper_lot_id").getAsString().equals(lot))
                count++;
        return count;
    }

    /** A one-page PDF showing the lines of text, one under the other. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets)
            table.append(String.format("%010d 00000 n \n", offset));
        write(out, table + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}

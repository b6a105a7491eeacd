package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelriTro.android.gtaMyTestPrep.utils.EDProcess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in (StubServer) operations for PTE speaking practice. The seed's "pte_questions" hold each practice
 * question of a test: its timings in seconds (total, before recording, recording window, prompt audio length, and
 * how long a full answer speaks), its rubric ("speaking": content, pronunciation and oral fluency out of 5 each;
 * "vocabulary": one mark) and its model answer. createTestJSON.php answers one question in the test-data shape the
 * app reads; pte_audio.php serves its prompt (a tone of the prompt's length: the stand-in has no voice);
 * saveUserResponse.php measures the uploaded answer (length, share of voiced 20 ms frames) and stores it in
 * "pte_attempts"; ptePracticeQuestionEvaluation.php gives the transcript (empty: the stand-in has no speech
 * recognizer) and the rubric scores computed from the measured answer, the question's expected length and the
 * transcript's words that the model answer holds.
 */
class Pte {
    static void register(StubServer server) {
        // createTestJSON.php (PracticeQuestionPallet, Pte_Rubrics_Details; BARCODE_PRACTICE_CREATE_JSON):
        // JSONParameters = base64 of the encrypted query "testId=..&practiceQuestionId=..&..."
        server.register("createTestJSON.php", request -> {
            Map<String, String> query = new LinkedHashMap<>();
            String encrypted = new String(Base64.getDecoder().decode(request.param("JSONParameters", "")), StandardCharsets.UTF_8);
            for (String pair : EDProcess.newdecryptKey(encrypted).split("&"))
                query.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
            JsonObject question = find(server, "pte_questions", "id", query.get("practiceQuestionId"));
            if (question == null || !question.get("test_id").getAsString().equals(query.get("testId")))
                return Map.of("success", 0, "message", "This question is not available");
            int audioSeconds = question.get("audio_seconds").getAsInt();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("questionId", question.get("id").getAsString());
            item.put("questionAudio", audioSeconds > 0 ? "prompt_" + question.get("id").getAsString() + ".wav" : "");
            item.put("questionTotalTime", question.get("total_time").getAsInt());
            item.put("questionBegintime", question.get("begin_time").getAsInt());
            item.put("questionUploadedAudioTime", audioSeconds);
            item.put("questionRecordingTime", question.get("recording_time").getAsInt());
            String audioUrl = server.baseUrl() + "/testPlatforms/pte_audio.php?questionId=" + question.get("id").getAsString();
            String trackPath = Base64.getEncoder().encodeToString(EDProcess.encVal(audioUrl).getBytes(StandardCharsets.UTF_8));
            Map<String, Object> section = Map.of("questions", Map.of("1", item), "questionAudioTrackPaths", Map.of("1", trackPath));
            return Map.of("success", 1, "testData", Map.of("sectionsData", Map.of("1", section)));
        });

        // pte_audio.php (the prompt the app downloads before playing it)
        server.register("pte_audio.php", request -> {
            JsonObject question = find(server, "pte_questions", "id", request.param("questionId", ""));
            if (question == null)
                return new StubServer.Reply(404, "text/plain", "No such prompt".getBytes(StandardCharsets.UTF_8));
            return StubServer.Reply.bytes(tone(question.get("audio_seconds").getAsInt()), "audio/wav");
        });

        // saveUserResponse.php (PracticeQuestionType1 via FileUploadTask; SEND_FILE): multipart, file part userFile
        server.register("saveUserResponse.php", request -> {
            Request.Part file = request.files.get("userFile");
            JsonObject question = find(server, "pte_questions", "id", request.param("questionId", ""));
            if (file == null || file.bytes.length == 0 || question == null)
                return Map.of("success", 0, "message", "No answer was received for this question");
            double[] measured = measure(file.bytes);
            JsonObject attempt = new JsonObject();
            attempt.addProperty("id", String.valueOf(server.list("pte_attempts").size() + 1));
            attempt.addProperty("user_id", request.param("userId", ""));
            attempt.addProperty("test_id", request.param("testId", ""));
            attempt.addProperty("question_id", question.get("id").getAsString());
            attempt.addProperty("bytes", file.bytes.length);
            attempt.addProperty("seconds", measured[0]);
            attempt.addProperty("voiced", measured[1]);
            server.list("pte_attempts").add(attempt);
            return Map.of("success", 1, "practiceQuestionAttemptId", attempt.get("id").getAsString());
        });

        // ptePracticeQuestionEvaluation.php, action=getTranscript (GET_TRANCE_SCRIPT)
        server.register("getTranscript", request -> {
            JsonObject attempt = attempt(server, request);
            if (attempt == null)
                return Map.of("success", 0, "message", "No such attempt");
            attempt.addProperty("transcript", "");
            return Map.of("success", 1, "transcript", "");
        });

        // ptePracticeQuestionEvaluation.php, action=getRubricsQuesWise (GET_RUBRICS)
        server.register("getRubricsQuesWise", request -> {
            JsonObject attempt = attempt(server, request);
            if (attempt == null)
                return Map.of("success", 0, "message", "No such attempt");
            JsonObject question = find(server, "pte_questions", "id", attempt.get("question_id").getAsString());
            String answer = question.get("answer").getAsString();
            Set<String> spoken = new HashSet<>(words(request.param("transcript", "")));
            List<String> expected = words(answer);
            long matched = expected.stream().filter(spoken::contains).count();
            Map<String, Object> rscore = new LinkedHashMap<>();
            int total;
            int max;
            if (question.get("rubric").getAsString().equals("vocabulary")) {
                total = matched == expected.size() && !expected.isEmpty() ? 1 : 0;
                max = 1;
                rscore.put("20", Map.of("score2", total, "max_marks2", 1));
            } else {
                int content = (int) Math.round(5.0 * matched / Math.max(expected.size(), 1));
                int pronunciation = (int) Math.round(5 * attempt.get("voiced").getAsDouble());
                int fluency = (int) Math.round(5 * Math.min(1, attempt.get("seconds").getAsDouble() / question.get("speak_seconds").getAsDouble()));
                rscore.put("16", Map.of("score2", content, "max_marks2", 5));
                rscore.put("15", Map.of("score2", pronunciation, "max_marks2", 5));
                rscore.put("8", Map.of("score2", fluency, "max_marks2", 5));
                total = content + pronunciation + fluency;
                max = 15;
            }
            attempt.addProperty("score", total);
            attempt.addProperty("max_marks", max);
            return Map.of("success", 1, "rightAnswerExplanation", answer, "totalMaxMarks", max, "totalScores", total,
                    "isFlagUp", total * 2 >= max ? 1 : 0, "rubrics", Map.of("rscore", rscore));
        });
    }

    /** A PTE test as "tests" holds a test (its time, one section a question with its rubric's full marks), or null. */
    static JsonObject test(StubServer server, String testId) {
        JsonArray sections = new JsonArray();
        int time = 0;
        for (JsonElement element : server.list("pte_questions")) {
            JsonObject question = element.getAsJsonObject(), section = new JsonObject(), item = new JsonObject();
            if (!question.get("test_id").getAsString().equals(testId))
                continue;
            item.add("question_id", question.get("id"));
            JsonArray items = new JsonArray();
            items.add(item);
            section.addProperty("correct", question.get("rubric").getAsString().equals("vocabulary") ? 1 : 15);
            section.add("question_array", items);
            sections.add(section);
            time += question.get("total_time").getAsInt();
        }
        if (sections.isEmpty())
            return null;
        JsonObject test = new JsonObject();
        test.addProperty("test_id", testId);
        test.addProperty("total_time_in_sec", time);
        test.add("sections", sections);
        return test;
    }

    private static JsonObject find(StubServer server, String list, String key, String value) {
        for (JsonElement element : server.list(list))
            if (element.getAsJsonObject().get(key).getAsString().equals(value))
                return element.getAsJsonObject();
        return null;
    }

    /** The stored attempt the request names, if it is the requesting user's. */
    private static JsonObject attempt(StubServer server, Request request) {
        JsonObject attempt = find(server, "pte_attempts", "id", request.param("practiceAttemptId", ""));
        return attempt != null && attempt.get("user_id").getAsString().equals(request.param("userId", "")) ? attempt : null;
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase().split("[^a-z0-9']+")).filter(w -> !w.isEmpty()).toList();
    }

    /**
     * Length in seconds and share of voiced 20 ms frames of an uploaded answer: read from a 16-bit PCM WAV;
     * another format (a phone's AMR in 3GP) is timed at AMR-NB's 1600 bytes a second and counted as voiced.
     */
    static double[] measure(byte[] file) {
        ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (file.length < 44 || !new String(file, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || wav.getShort(34) != 16)
            return new double[]{file.length / 1600.0, 1};
        int byteRate = wav.getInt(28);
        int at = 12;
        while (at + 8 <= file.length && !new String(file, at, 4, StandardCharsets.US_ASCII).equals("data"))
            at += 8 + wav.getInt(at + 4);
        int start = at + 8, end = Math.min(file.length, start + Math.max(wav.getInt(at + 4), 0));
        int frame = Math.max(byteRate / 50 / 2 * 2, 2), frames = 0, voiced = 0;
        for (int from = start; from + frame <= end; from += frame, frames++) {
            double energy = 0;
            for (int i = from; i < from + frame; i += 2)
                energy += Math.pow(wav.getShort(i), 2);
            if (Math.sqrt(energy / (frame / 2.0)) > 500)
                voiced++;
        }
        return new double[]{(end - start) / (double) byteRate, frames == 0 ? 0 : voiced / (double) frames};
    }

    /** A prompt of the given length: a 16-bit mono WAV at 8 kHz holding a 440 Hz tone. */
    static byte[] tone(int seconds) {
        int samples = seconds * 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return wav.array();
    }
}

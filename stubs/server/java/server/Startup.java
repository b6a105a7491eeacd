package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Backend stand-in (StubServer) operations for start-up (common_url, chkLoginScreen). */
class Startup {
    static void register(StubServer server) {
        // Main and cloud path both end in .../common_url: the service domains are this server's own address.
        server.register("common_url", request -> {
            JsonObject answer = request.data().getAsJsonObject("app_config").deepCopy();
            String base = request.server.baseUrl();
            for (int i = 1; i <= 4; i++)
                answer.addProperty("domain" + i, base);
            answer.addProperty("success", 1);
            return answer;
        });
        server.register("chkLoginScreen", request -> {
            String code = request.param("reffer_code", "").trim();
            for (JsonElement element : server.list("clients")) {
                JsonObject client = element.getAsJsonObject();
                if (!code.isEmpty() && code.equalsIgnoreCase(client.get("code").getAsString())) {
                    JsonObject answer = client.deepCopy();
                    answer.remove("code");
                    answer.addProperty("success", 1);
                    return answer;
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", 0);
            answer.put("message", "Invalid client code");
            return answer;
        });
    }
}

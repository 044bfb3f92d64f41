package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析 SDK 返回的 JSON 结果
 */
public class ResponseParser {

    /**
     * Parses a JSON object into a map. Numbers come back as Double, so a "result" of 0 reads as 0.0. A null or
     * malformed text gives an empty map.
     */
    public static Map<String, Object> parse(String json) {
        try {
            Map<String, Object> map = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            return map == null ? new HashMap<>() : map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Same as parse.
     */
    public static Map<String, Object> toMap(String json) {
        return parse(json);
    }
}

/*
 * Reads and updates network members through a Central REST API, choosing between a v2 mode (path
 * prefix "/api/v2", Bearer header) and a legacy mode from config.centralApiVersion.
 * configureMember runs in a fixed order: token check, then a GET on the network to prove access,
 * then the member updates, which are one combined POST in legacy mode or a rename POST plus a
 * separate authorize POST in v2 mode. fetchMembers lists members and turns the JSON into
 * CentralMember values. Every HTTP call goes through requestWithBody, which reports failures as
 * code -1 instead of throwing, so callers only ever branch on status codes.
 */
package k3.ztproxy;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

final class ZtCentralApiClient {
    private static final String TAG = "ZtCentralApiClient";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    private final ZtDirectSocksConfig config;

    public ZtCentralApiClient(ZtDirectSocksConfig config) {
        this.config = config;
    }

    /**
     * Returns nothing and stops quietly after logging. A token that is blank after trimming counts
     * as missing, so no request is sent, and a failed network check skips every update.
     */
    public void configureMember(String networkId, String nodeId) {
        Log.i(TAG, "Central API is enabled: " + baseUrl());
        Log.i(TAG, isNewCentral()
                ? "Central API mode: New v2, Authorization: Bearer"
                : "Central API mode: Legacy v1, Authorization: token");
        if (config.centralApiToken == null || config.centralApiToken.trim().isEmpty()) {
            Log.w(TAG, "Central API token is missing; skip member update");
            return;
        }
        if (!checkNetworkAccess(networkId)) {
            return;
        }
        if (isNewCentral()) {
            updateNewCentralMember(networkId, nodeId);
        } else {
            // A null body means neither authorization nor a name was requested, so no POST is
            // made.
            String body = memberUpdateBody(config.centralApiAutoAuthorize, config.centralApiMemberName);
            if (body != null) {
                updateMember(networkId, nodeId, body);
            }
        }
    }

    /**
     * Returns an empty list when the token is blank, when the status is outside 200-299 (including
     * -1 for a transport failure), when the body is absent, or when parseMembers finds nothing.
     * The request is GET on the network path plus "/member".
     */
    public List<CentralMember> fetchMembers(String networkId) {
        if (config.centralApiToken == null || config.centralApiToken.trim().isEmpty()) {
            return Collections.emptyList();
        }
        Response response = requestWithBody("GET", networkPath(config.centralApiVersion, networkId) + "/member", null);
        List<CentralMember> members = response.code >= 200 && response.code < 300 && response.body != null
                ? parseMembers(response.body)
                : Collections.<CentralMember>emptyList();
        Log.i(TAG, "Central member list network=" + networkId
                + ", http=" + response.code
                + ", parsedMembers=" + members.size());
        return members;
    }

    /**
     * Any status outside 200-299 fails the check, including -1 from an IOException.
     */
    private boolean checkNetworkAccess(String networkId) {
        int code = request("GET", networkPath(config.centralApiVersion, networkId), null);
        if (code >= 200 && code < 300) {
            Log.i(TAG, "Central API token is valid for network " + networkId);
            return true;
        }
        Log.w(TAG, "Central API network check failed: HTTP " + code);
        return false;
    }

    /**
     * The rename and the authorize call are independent: a failed rename is only logged and
     * authorization is still attempted. Authorization is a bodiless POST to the member path plus
     * "/authorize".
     */
    private void updateNewCentralMember(String networkId, String nodeId) {
        String memberPath = networkPath(config.centralApiVersion, networkId) + "/member/" + nodeId;
        String nameBody = memberNameUpdateBody(config.centralApiMemberName);
        if (nameBody != null) {
            updateMember(memberPath, nameBody);
        }
        if (config.centralApiAutoAuthorize) {
            int code = request("POST", memberPath + "/authorize", null);
            if (code >= 200 && code < 300) {
                Log.i(TAG, "Central API member authorization completed for nodeId=" + nodeId);
            } else {
                Log.w(TAG, "Central API member authorization failed: HTTP " + code);
            }
        }
    }

    /**
     * The prefix is fixed to the legacy form, which matches networkPath for any version other than
     * 2. For example, network "abc" and node "def" give "/network/abc/member/def".
     */
    private void updateMember(String networkId, String nodeId, String body) {
        updateMember("/network/" + networkId + "/member/" + nodeId, body);
    }

    private void updateMember(String memberPath, String body) {
        int code = request("POST", memberPath, body);
        if (code >= 200 && code < 300) {
            Log.i(TAG, "Central API member update completed");
        } else {
            Log.w(TAG, "Central API member update failed: HTTP " + code);
        }
    }

    private int request(String method, String path, String body) {
        return requestWithBody(method, path, body).code;
    }

    /**
     * The request body is sent with fixed-length streaming sized from its UTF-8 bytes, not its
     * character count, so non-ASCII names still match Content-Length. Any IOException, including a
     * malformed URL, becomes Response(-1, null). The finally block disconnects in every case.
     */
    private Response requestWithBody(String method, String path, String body) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseUrl() + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", authorizationHeader(config.centralApiVersion, config.centralApiToken));
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setFixedLengthStreamingMode(bodyBytes.length);
                try (OutputStream stream = connection.getOutputStream()) {
                    stream.write(bodyBytes);
                }
            }
            int responseCode = connection.getResponseCode();
            // Statuses 200-399 are read from the input stream and all others from the error
            // stream. The error stream may be null, which leaves the response body null.
            InputStream stream = responseCode >= 200 && responseCode < 400
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            String responseBody = null;
            if (stream != null) {
                // "\\A" makes the scanner return the whole stream as a single token
                try (InputStream closeable = stream; Scanner scanner = new Scanner(closeable, StandardCharsets.UTF_8.name())) {
                    // An empty stream has no token, so the body becomes "" rather than null.
                    responseBody = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                }
            }
            return new Response(responseCode, responseBody);
        } catch (IOException e) {
            Log.w(TAG, "Central API request failed: " + method + " " + path + ", " + e.getMessage());
            return new Response(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String baseUrl() {
        String value = config.centralApiBaseUrl.trim();
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * Only version 2 selects the new mode. Every other value, including 0 or 3, is treated as
     * legacy.
     */
    private boolean isNewCentral() {
        return config.centralApiVersion == 2;
    }

    /**
     * The code is -1 when the request never produced an HTTP status. The body is null in that case
     * or when no stream was available.
     */
    public static final class Response {
        final int code;
        final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Builds the legacy combined body and returns null when there is nothing to send. For example,
     * true and " pc " give {"config":{"authorized":true},"name":"pc"}, and false with a blank name
     * gives null. The comma is added only when both parts are present.
     */
    public static String memberUpdateBody(boolean autoAuthorize, String name) {
        String memberName = name == null ? "" : name.trim();
        if (!autoAuthorize && memberName.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append('{');
        if (autoAuthorize) {
            body.append("\"config\":{\"authorized\":true}");
        }
        if (!memberName.isEmpty()) {
            if (autoAuthorize) {
                body.append(',');
            }
            body.append("\"name\":\"").append(jsonEscape(memberName)).append('"');
        }
        body.append('}');
        return body.toString();
    }

    /**
     * Returns null for a null or blank name, so callers skip the rename. Otherwise " pc " gives
     * {"name":"pc"}.
     */
    public static String memberNameUpdateBody(String name) {
        String memberName = name == null ? "" : name.trim();
        if (memberName.isEmpty()) {
            return null;
        }
        return "{\"name\":\"" + jsonEscape(memberName) + "\"}";
    }

    /**
     * Version 2 and "abc" give "/api/v2/network/abc". Any other version gives "/network/abc".
     */
    public static String networkPath(int apiVersion, String networkId) {
        return (apiVersion == 2
                ? "/api/v2/network/"
                : "/network/") + networkId;
    }

    /**
     * Version 2 and token "t" give "Bearer t". Any other version gives "token t".
     */
    public static String authorizationHeader(int apiVersion, String token) {
        return (apiVersion == 2 ? "Bearer " : "token ") + token;
    }

    /**
     * Accepts either a top-level JSON array or an object holding the list under "members", falling
     * back to "data". Non-object entries are skipped. Any parse exception, such as an empty or
     * malformed body, yields an empty list instead of propagating.
     */
    public static List<CentralMember> parseMembers(String json) {
        try {
            JSONArray members;
            String source = json == null ? "" : json.trim();
            if (source.startsWith("[")) {
                members = new JSONArray(source);
            } else {
                JSONObject root = new JSONObject(source);
                members = root.optJSONArray("members");
                if (members == null) {
                    members = root.optJSONArray("data");
                }
            }
            if (members == null) {
                return Collections.emptyList();
            }
            List<CentralMember> result = new ArrayList<>();
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.optJSONObject(i);
                if (member == null) {
                    continue;
                }
                // "nodeId" is preferred, with "id" as the fallback. A leading "0x" is removed
                // case-insensitively before the value is parsed as hex and reformatted, and an
                // entry whose ID fails to parse is dropped alone.
                String nodeId = member.optString("nodeId", member.optString("id", "")).trim();
                nodeId = nodeId.replaceFirst("(?i)^0x", "");
                if (nodeId.isEmpty()) {
                    continue;
                }
                try {
                    result.add(new CentralMember(
                            ZtDirectSocksConfig.formatNodeId(LabelFormat.parseHex(nodeId)),
                            member.optString("name", "").trim(),
                            member.optString("description", "").trim(),
                            parseIpAssignments(member)
                    ));
                } catch (NumberFormatException ignored) {
                }
            }
            return result;
        } catch (Exception ignored) {
            return Collections.emptyList();
        }
    }

    private static String parseIpAssignments(JSONObject member) {
        JSONArray assignments = null;
        JSONObject member_config = member.optJSONObject("config");
        if (member_config != null) {
            assignments = member_config.optJSONArray("ipAssignments");
        }
        if (assignments == null) {
            assignments = member.optJSONArray("ipAssignments");
        }
        if (assignments == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < assignments.length(); i++) {
            String address = assignments.optString(i, "").trim();
            if (address.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(address);
        }
        return builder.toString();
    }

    /**
     * ipAddresses holds the joined string from parseIpAssignments and is empty when no assignments
     * were found.
     */
    public static final class CentralMember {
        final String nodeId;
        final String name;
        final String description;
        final String ipAddresses;

        public CentralMember(String nodeId, String name, String description, String ipAddresses) {
            this.nodeId = nodeId;
            this.name = name;
            this.description = description;
            this.ipAddresses = ipAddresses;
        }
    }

    /**
     * Only backslashes and double quotes are escaped. Backslashes go first so the ones added for
     * quotes are not doubled; for example, a"b becomes a\"b.
     */
    private static String jsonEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

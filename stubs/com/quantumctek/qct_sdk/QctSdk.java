/*
 * Stand-in for the quantum-key SDK (com.quantumctek.qct_sdk, a device and key service that can't be had here): a
 * plain stand-in that lets the app run. It keeps, on this machine (a file of the app), the platform tokens of
 * the mail accounts, the key groups with their members and read records, and the amount of key used; what one
 * account encrypts for a group another member decrypts. A SIM key (UkeyType "0") is the ZdxlzSkfSdk stand-in,
 * filled by the platform the SDK is set to; soft keys (UkeyType "6") are the files QCT_FillKey writes. Keys of
 * password mail come from the password and salt. A new key group needs 16 bytes of key left (else -20), and the
 * parameter "groupSessionQuota", when set, caps the groups an account may create (-8196); a group holds at most
 * 100 members (-69). Results go to the registered callback on the SDK's thread.
 */
package com.quantumctek.qct_sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zdxlz.simkey.skf.ZdxlzSkfSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class QctSdk implements ISDK {

    /** The key a SIM key holds, in bytes. */
    private static final long SIM_CAPACITY = 1 << 20;
    /** the most members a key group may have */
    private static final int MAX_MEMBERS = 100;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> parameters = new ConcurrentHashMap<>();
    private final Map<String, byte[]> sessions = new ConcurrentHashMap<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "qct-sdk");
        t.setDaemon(true);
        return t;
    });
    private volatile ISDKCallback callback;
    private volatile boolean initialised;
    private volatile String keyFilePath = "";
    private Context context;
    private Store store;

    /** What the key service keeps. */
    private static class Store {
        Map<String, String> tokens = new HashMap<>();
        Map<String, Group> groups = new HashMap<>();
        Map<String, Long> total = new HashMap<>();
        Map<String, Long> consume = new HashMap<>();
    }

    private static class Group {
        String key;
        String creator;
        List<String> members = new ArrayList<>();
        List<Map<String, String>> records = new ArrayList<>();
    }

    @Override
    public void QCT_SetParameter(Map<String, String> values) {
        parameters.putAll(values);
    }

    @Override
    public void QCT_Release() {
        initialised = false;
        callback = null;
        sessions.clear();
    }

    @Override
    public void QCT_SetKeyFilePath(String path) {
        keyFilePath = path == null ? "" : path;
    }

    @Override
    public String QCT_Init(Context ctx, ISDKCallback cb) {
        open(ctx);
        callback = cb;
        String result;
        if (isSimKey() ? ZdxlzSkfSdk.isConnected() : new File(keyFilePath, "Files/cipher_QuantumApp_fillkey.bin").exists()) {
            initialised = true;
            result = result(0, "success");
        } else {
            result = result(-4097, "连接安全介质失败");
        }
        String r = result;
        post(c -> c.QCT_onInit(r));
        return result;
    }

    @Override
    public String QCT_GetkeySource() {
        if (!isSimKey()) {
            return "";
        }
        String csp = parameters.getOrDefault("cspUrl", "");
        int slash = csp.indexOf('/');
        return slash < 0 ? csp : csp.substring(0, slash);
    }

    @Override
    public void QCT_PlatformAuth(String json) {
        JsonObject out = new JsonObject();
        if (!initialised) {
            out.addProperty("result", -31);
            out.addProperty("msg", "SDK未初始化");
        } else {
            String account = JsonParser.parseString(json).getAsJsonObject().get("account").getAsString();
            String token;
            synchronized (this) {
                token = null;
                for (Map.Entry<String, String> e : store.tokens.entrySet()) {
                    if (e.getValue().equals(account)) token = e.getKey();
                }
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    store.tokens.put(token, account);
                    save();
                }
            }
            out.addProperty("result", 0);
            out.addProperty("msg", "success");
            out.addProperty("token", token);
            out.addProperty("valid_period", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        }
        String r = out.toString();
        post(c -> c.QCT_onPlatformAuth(r));
    }

    @Override
    public String QCT_FillKey(Context ctx, String ip, int port, int type, String token, FillkeyItem item, int overWriteFlag) {
        open(ctx);
        try {
            File root = new File(item.getSoftkeyPath());
            File files = new File(root, "Files");
            files.mkdirs();
            new File(root, "cipher").createNewFile();
            byte[] key = new byte[Math.max(item.getKeyLen(), 16)];
            random.nextBytes(key);
            write(new File(files, "cipher_QuantumApp_fillkey.bin"), key);
            write(new File(files, "cipher_QuantumApp_check.bin"), sha(key));
            write(new File(files, "cipher_QuantumApp_config"), ("{\"app\":\"" + item.getAppName() + "\",\"source\":\"" + ip + ":" + port + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
            synchronized (this) {
                long before = overWriteFlag == 1 ? 0 : store.total.getOrDefault("6", 0L);
                store.total.put("6", before + item.getKeyLen());
                save();
            }
            return result(0, "success");
        } catch (Exception e) {
            return result(-1, "填充密钥失败: " + e.getMessage());
        }
    }

    @Override
    public void QCT_InitGroupSessionId(String token, int requestKeyType, int expires, String password) {
        String account = account(token);
        JsonObject out = new JsonObject();
        String quota = parameters.get("groupSessionQuota");
        if (account == null) {
            out.addProperty("result", -2);
            out.addProperty("msg", "token无效");
        } else if (quota != null && created(account) >= Long.parseLong(quota)) {
            out.addProperty("result", -8196);
            out.addProperty("msg", "套餐该功能访问次数已用完");
        } else if (QCT_GetKeyTotal() - QCT_GetKeyConsume() < 16) {
            out.addProperty("result", -20);
            out.addProperty("msg", "申请密钥失败");
        } else {
            Group group = new Group();
            group.key = java.util.Base64.getEncoder().encodeToString(QCT_GenRandom(16, false));
            group.creator = account;
            group.members.add(account);
            String id = UUID.randomUUID().toString();
            synchronized (this) {
                store.groups.put(id, group);
                save();
            }
            out.addProperty("result", 0);
            out.addProperty("msg", "success");
            out.addProperty("group_key_id", id);
        }
        String r = out.toString();
        post(c -> c.QCT_onInitGroupSessionId(r));
    }

    @Override
    public void QCT_InitGroupSession(String token, String groupId) {
        String account = account(token);
        JsonObject out = new JsonObject();
        synchronized (this) {
            Group group = store.groups.get(groupId);
            if (account == null) {
                out.addProperty("result", -2);
                out.addProperty("msg", "token无效");
            } else if (group == null) {
                out.addProperty("result", -18);
                out.addProperty("msg", "组密钥不存在");
            } else if (!contains(group.members, account)) {
                out.addProperty("result", -75);
                out.addProperty("msg", "无权限获取组密钥");
            } else {
                String handler = UUID.randomUUID().toString();
                sessions.put(handler, java.util.Base64.getDecoder().decode(group.key));
                if (!account.equalsIgnoreCase(group.creator) && !hasRecord(group, account)) {
                    Map<String, String> record = new HashMap<>();
                    record.put("appAccount", account);
                    record.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
                    group.records.add(record);
                }
                use(16);
                save();
                out.addProperty("result", 0);
                out.addProperty("msg", "success");
                out.addProperty("session_handler", handler);
                out.addProperty("group_id", groupId);
            }
        }
        String r = out.toString();
        post(c -> c.QCT_onInitGroupSession(r));
    }

    @Override
    public void QCT_Password2Key(String password, String salt, int iterations) {
        JsonObject out = new JsonObject();
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 128))
                    .getEncoded();
            String handler = UUID.randomUUID().toString();
            sessions.put(handler, key);
            out.addProperty("result", 0);
            out.addProperty("msg", "success");
            out.addProperty("session_handler", handler);
        } catch (Exception e) {
            out.addProperty("result", -1);
            out.addProperty("msg", "口令派生密钥失败");
        }
        String r = out.toString();
        post(c -> c.QCT_onPassword2Key(r));
    }

    @Override
    public byte[] QCT_GenRandom(int length, boolean hardware) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        synchronized (this) {
            use(length);
            save();
        }
        return bytes;
    }

    @Override
    public void QCT_InquireGroupMembers(String token, String groupId) {
        JsonObject out = new JsonObject();
        synchronized (this) {
            Group group = store.groups.get(groupId);
            if (account(token) == null || group == null) {
                out.addProperty("result", -18);
                out.addProperty("msg", "组密钥不存在");
            } else {
                JsonArray members = new JsonArray();
                for (String m : group.members) {
                    JsonObject o = new JsonObject();
                    o.addProperty("appAccount", m);
                    members.add(o);
                }
                out.addProperty("result", 0);
                out.addProperty("msg", "success");
                out.addProperty("groupMembers", members.toString());
            }
        }
        String r = out.toString();
        post(c -> c.QCT_onInquireGroupMembers(r));
    }

    @Override
    public void QCT_InquireApplyRecordsWithGroupID(String token, String groupId, int type) {
        JsonObject out = new JsonObject();
        synchronized (this) {
            Group group = store.groups.get(groupId);
            if (account(token) == null || group == null) {
                out.addProperty("result", -18);
                out.addProperty("msg", "组密钥不存在");
            } else {
                out.addProperty("result", 0);
                out.addProperty("msg", "success");
                out.addProperty("records", new Gson().toJson(group.records));
            }
        }
        String r = out.toString();
        post(c -> c.QCT_onInquireApplyRecordsWithGroupID(r));
    }

    /** type 1 adds the listed accounts ([{"app_account": ...}]) to the group, 0 removes them; only its creator may. */
    @Override
    public void QCT_UpdateGroupMembers(String token, String groupId, int type, String members) {
        JsonObject out = new JsonObject();
        synchronized (this) {
            Group group = store.groups.get(groupId);
            String account = account(token);
            if (account == null || group == null) {
                out.addProperty("result", -18);
                out.addProperty("msg", "组密钥不存在");
            } else if (!account.equalsIgnoreCase(group.creator)) {
                out.addProperty("result", -75);
                out.addProperty("msg", "无权限修改组成员");
            } else {
                List<String> changed = new ArrayList<>(group.members);
                for (JsonElement e : JsonParser.parseString(members).getAsJsonArray()) {
                    String m = e.getAsJsonObject().get("app_account").getAsString();
                    if (type == 0) {
                        changed.removeIf(x -> x.equalsIgnoreCase(m));
                    } else if (!contains(changed, m)) {
                        changed.add(m);
                    }
                }
                if (changed.size() > MAX_MEMBERS) {
                    out.addProperty("result", -69);
                    out.addProperty("msg", "组成员数量超过上限");
                    String r = out.toString();
                    post(c -> c.QCT_onUpdateGroupMembers(r));
                    return;
                }
                group.members = changed;
                save();
                out.addProperty("result", 0);
                out.addProperty("msg", "success");
            }
        }
        String r = out.toString();
        post(c -> c.QCT_onUpdateGroupMembers(r));
    }

    @Override
    public synchronized int QCT_Unbind(String token, APP_INFO info) {
        String account = store == null ? null : store.tokens.get(token);
        if (account == null || !account.equalsIgnoreCase(info.getAppAccount())) {
            return -1;
        }
        store.tokens.remove(token);
        save();
        return 0;
    }

    @Override
    public byte[] QCT_Encrypt(String sessionHandler, byte[] data) {
        byte[] key = sessionHandler == null ? null : sessions.get(sessionHandler);
        if (key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            synchronized (this) {
                use(data.length);
                save();
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] QCT_Decrypt(String sessionHandler, byte[] data) {
        byte[] key = sessionHandler == null ? null : sessions.get(sessionHandler);
        if (key == null || data == null || data.length < 28) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public synchronized long QCT_GetKeyTotal() {
        if (store == null) {
            return 0;
        }
        return isSimKey() ? SIM_CAPACITY : store.total.getOrDefault("6", 0L);
    }

    @Override
    public synchronized long QCT_GetKeyConsume() {
        return store == null ? 0 : store.consume.getOrDefault(source(), 0L);
    }

    private boolean isSimKey() {
        return "0".equals(parameters.get("UkeyType"));
    }

    private String source() {
        return isSimKey() ? "0" : "6";
    }

    /** the number of key groups the account has created */
    private synchronized long created(String account) {
        return store.groups.values().stream().filter(g -> account.equalsIgnoreCase(g.creator)).count();
    }

    private void use(long bytes) {
        if (store != null) {
            store.consume.put(source(), store.consume.getOrDefault(source(), 0L) + bytes);
        }
    }

    private synchronized String account(String token) {
        return token == null || store == null ? null : store.tokens.get(token);
    }

    private static boolean contains(List<String> list, String account) {
        for (String s : list) {
            if (s.equalsIgnoreCase(account)) return true;
        }
        return false;
    }

    private static boolean hasRecord(Group group, String account) {
        for (Map<String, String> r : group.records) {
            if (account.equalsIgnoreCase(r.get("appAccount"))) return true;
        }
        return false;
    }

    private static String result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("msg", msg);
        return o.toString();
    }

    private interface Delivery {
        void to(ISDKCallback callback);
    }

    private void post(Delivery delivery) {
        ISDKCallback cb = callback;
        if (cb != null) {
            thread.execute(() -> delivery.to(cb));
        }
    }

    /** Loads what this machine keeps, the first time a context is known. */
    private synchronized void open(Context ctx) {
        if (store != null || ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        File file = file();
        try {
            store = file.exists() ? new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class) : new Store();
        } catch (Exception e) {
            store = new Store();
        }
    }

    private File file() {
        return new File(context.getFilesDir(), "qct_sdk_store.json");
    }

    private void save() {
        if (store == null) {
            return;
        }
        try {
            write(file(), new Gson().toJson(store).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // the state stays in memory
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] sha(byte[] bytes) throws Exception {
        return java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
    }
}

/*
 * Part of the backend's stand-in (see Backend): sign-in, SMS codes, registration, password reset
 * and the signed-in user.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Account {

    static void register(Backend backend) {
        backend.route("/user/app_login", params -> {
            JSONObject user = backend.find("users", "phone", Backend.require(params, "phone"));
            if (user == null) {
                throw new Backend.Fail(20001, "用户不存在。");
            }
            if (!Backend.require(params, "password").equals(user.getString("password"))) {
                throw new Backend.Fail(20002, "密码错误。");
            }
            user.put("token", Backend.newToken());
            return publicUser(user);
        });
        backend.route("/user/info", params -> publicUser(backend.user(params)));

        backend.route("/sms/app_send", params -> {
            String phone = Backend.require(params, "phone");
            String type = Backend.require(params, "type");
            boolean registered = backend.find("users", "phone", phone) != null;
            if ("1".equals(type) && registered) {
                throw new Backend.Fail(20003, "该手机号已注册。");
            }
            if ("2".equals(type) && !registered) {
                throw new Backend.Fail(20001, "用户不存在。");
            }
            String code = backend.newCode();
            JSONObject sms = new JSONObject();
            sms.put("phone", phone);
            sms.put("type", type);
            sms.put("code", code);
            backend.table("sms").removeIf(row -> phone.equals(((JSONObject) row).getString("phone"))
                    && type.equals(((JSONObject) row).getString("type")));
            backend.table("sms").add(sms);
            backend.sentSms.put(phone, code);
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            return null;
        });
        backend.route("/sms/verify", params -> {
            checkCode(backend, params, "verifycode", "type");
            return null;
        });

        backend.route("/invitation/checkinvitationcode", params -> {
            invitation(backend, Backend.require(params, "invite_code"));
            return null;
        });

        backend.route("/user/register", params -> {
            String phone = Backend.require(params, "phone");
            checkCode(backend, params, "captcha", "sms_type");
            if (backend.find("users", "phone", phone) != null) {
                throw new Backend.Fail(20003, "该手机号已注册。");
            }
            String type = Backend.require(params, "type");
            JSONObject user = new JSONObject();
            if ("1".equals(type)) {
                invitation(backend, Backend.require(params, "invite_code")).put("used", true);
                user.put("cmpy_name", Backend.require(params, "cmpy_name"));
            } else {
                user.put("nick_name", Backend.require(params, "nick_name"));
            }
            int uid = 1001;
            for (Object row : backend.table("users")) {
                uid = Math.max(uid, ((JSONObject) row).getIntValue("uid") + 1);
            }
            user.put("uid", String.valueOf(uid));
            user.put("phone", phone);
            user.put("password", Backend.require(params, "password"));
            user.put("type", Integer.parseInt(type));
            user.put("status", 1);
            user.put("level", 0);
            backend.table("users").add(user);
            removeCode(backend, phone, params.get("sms_type"));
            return null;
        });

        backend.route("/user/rewrite_pass", params -> {
            String phone = Backend.require(params, "phone");
            JSONObject user = backend.find("users", "phone", phone);
            if (user == null) {
                throw new Backend.Fail(20001, "用户不存在。");
            }
            params.put("sms_type", "2");
            checkCode(backend, params, "captcha", "sms_type");
            user.put("password", Backend.require(params, "password"));
            removeCode(backend, phone, "2");
            return null;
        });
    }

    /** The user as the app's UserInfoContent reads it, without the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject copy = new JSONObject(user);
        copy.remove("password");
        return copy;
    }

    private static JSONObject invitation(Backend backend, String code) throws Backend.Fail {
        JSONObject invitation = backend.find("invite_codes", "code", code);
        if (invitation == null || invitation.getBooleanValue("used")) {
            throw new Backend.Fail(20004, "邀请码无效。");
        }
        return invitation;
    }

    private static void checkCode(Backend backend, Map<String, String> params, String codeParam, String typeParam)
            throws Backend.Fail {
        String phone = Backend.require(params, "phone");
        String type = Backend.require(params, typeParam);
        String code = Backend.require(params, codeParam);
        for (Object row : backend.table("sms")) {
            JSONObject sms = (JSONObject) row;
            if (phone.equals(sms.getString("phone")) && type.equals(sms.getString("type"))
                    && code.equals(sms.getString("code"))) {
                return;
            }
        }
        throw new Backend.Fail(20005, "验证码错误。");
    }

    private static void removeCode(Backend backend, String phone, String type) {
        backend.table("sms").removeIf(row -> phone.equals(((JSONObject) row).getString("phone"))
                && String.valueOf(type).equals(((JSONObject) row).getString("type")));
    }
}

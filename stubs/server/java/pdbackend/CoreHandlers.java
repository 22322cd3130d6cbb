// Stand-in backend for the app (see PROJECT.md "The backend replacement"): device, login, version, push id.
package pdbackend;

import org.json.JSONArray;
import org.json.JSONObject;

/** 1001 register device, 1025 SMS code, 1003 login, 1002 version, 1053 Getui client id. */
public final class CoreHandlers {
    private CoreHandlers() {
    }

    public static void register(Backend b) {
        State s = b.state();
        b.handle(1001, r -> {
            String token = r.data.optString("token");
            if (token.isEmpty()) throw new Fail("token不能为空");
            return new JSONObject().put("t_id", s.deviceId(token));
        });
        b.handle(1025, r -> {
            String phone = r.data.getString("phone");
            String code = s.newSmsCode(phone);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        });
        b.handle(1003, r -> {
            String phone = r.data.getString("phone");
            JSONArray codes = s.data().getJSONArray("invitation_codes");
            boolean known = false;
            for (int i = 0; i < codes.length(); i++) {
                known |= codes.getString(i).equals(r.data.optString("invitation_code"));
            }
            if (!known) throw new Fail("邀请码不正确");
            String code = s.smsCode(phone);
            if (code == null || !code.equals(r.data.optString("msg_code"))) throw new Fail("验证码错误");
            int uId = s.userId(phone);
            s.login(r.tId, uId);
            return new JSONObject().put("u_id", uId);
        });
        b.handle(1002, r -> {
            JSONObject v = new JSONObject(s.data().getJSONObject("version").toString());
            return v.put("link", "http://" + r.host + v.getString("link"));
        });
        b.handle(1053, r -> {
            s.setClientId(r.tId, r.data.getString("gt_client_id"));
            return new JSONObject();
        });
    }
}

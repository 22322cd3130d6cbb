// Stand-in backend for the app (see PROJECT.md "The backend replacement"): device, login, version, push id.
package pdbackend;

import org.json.JSONArray;
import org.json.JSONObject;

/** 1001 register device, 1025 SMS code, 1003 login, 1002 version, 1053 Getui client id. */
public final class CoreHandlers {
    private CoreHandlers() {
    }

    public static void register(Backend backend) {
        State state = backend.state();
        backend.handle(1001, r -> {
            String token = r.data.optString("token");
            if (token.isEmpty()) throw new Fail("token不能为空");
            return new JSONObject().put("t_id", state.deviceId(token));
        });
        backend.handle(1025, r -> {
            String phone = r.data.getString("phone");
            String code = state.newSmsCode(phone);
            System.out.println("SMS code for " + phone + ": " + code);
            return new JSONObject();
        });
        backend.handle(1003, r -> {
            String phone = r.data.getString("phone");
            JSONArray codes = state.data().getJSONArray("invitation_codes");
            boolean known = false;
            for (int i = 0; i < codes.length(); i++) {
                known |= codes.getString(i).equals(r.data.optString("invitation_code"));
            }
            if (!known) throw new Fail("邀请码不正确");
            String code = state.smsCode(phone);
            if (code == null || !code.equals(r.data.optString("msg_code"))) throw new Fail("验证码错误");
            int uId = state.userId(phone);
            state.login(r.tId, uId);
            return new JSONObject().put("u_id", uId);
        });
        backend.handle(1002, r -> {
            JSONObject version = new JSONObject(state.data().getJSONObject("version").toString());
            return version.put("link", "http://" + r.host + version.getString("link"));
        });
        backend.handle(1053, r -> {
            state.setClientId(r.tId, r.data.getString("gt_client_id"));
            return new JSONObject();
        });
    }
}

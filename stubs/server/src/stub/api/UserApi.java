/*
 * Part of the stand-in API server (stubs/server): the account calls under /user — verification
 * codes, registration and password reset by mobile, login by mobile and MD5 password or by a
 * third-party id (the account is made on first use), info and its updates, avatar upload,
 * experience rules, invitation codes, feedback and notices.
 */
package stub.api;

import stub.api.ApiServer.Fail;
import stub.api.Store.Notice;
import stub.api.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stub.api.ApiServer.done;
import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class UserApi {
    private final Store st;

    UserApi(ApiServer s, Store st) {
        this.st = st;
        s.api("/user/getVerification", this::verification);
        s.api("/user/regByMobile", this::register);
        s.api("/user/forgotPass", this::resetPass);
        s.api("/user/login", this::login);
        s.api("/user/info", r -> ok(st.loginData(r.auth(), r)));
        s.api("/user/updateInfo", this::updateInfo);
        s.api("/user/upload", this::avatar);
        s.api("/user/updateExpLebe", this::earn);
        s.api("/user/inviteUser", this::invite);
        s.api("/user/feedback", this::feedback);
        s.api("/user/getRule", this::rules);
        s.api("/user/userMsg", this::notices);
    }

    private Object verification(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号码不正确");
        String code = String.format("%06d", st.random.nextInt(1000000));
        st.codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return done("验证码已发送");
    }

    private void checkCode(Req r) {
        String code = st.codes.get(r.s("mobile"));
        if (code == null || !code.equals(r.s("code"))) throw new Fail("验证码错误");
        if (r.s("pass").isEmpty()) throw new Fail("密码不能为空");
    }

    private Object register(Req r) {
        checkCode(r);
        String mobile = r.s("mobile");
        if (st.byMobile(mobile) != null) throw new Fail("该手机号已注册");
        User u = st.newUser("星迷" + mobile.substring(7));
        u.mobile = mobile;
        u.pass = r.s("pass");
        st.codes.remove(mobile);
        return ok(st.login(u, r));
    }

    private Object resetPass(Req r) {
        checkCode(r);
        User u = st.byMobile(r.s("mobile"));
        if (u == null) throw new Fail("该手机号未注册");
        u.pass = r.s("pass");
        st.codes.remove(u.mobile);
        u.login_type = "5";
        return ok(st.login(u, r));
    }

    private Object login(Req r) {
        int type = r.i("type", 0);
        String unicode = r.s("unicode");
        if (unicode.isEmpty()) throw new Fail("登录失败");
        User u;
        if (type == 5) {
            u = st.byMobile(unicode);
            if (u == null || !r.s("pass").equals(u.pass)) throw new Fail("手机号或密码错误");
        } else if (type >= 1 && type <= 3) {
            String key = type + ":" + unicode;
            u = st.users.stream().filter(x -> key.equals(x.unicode)).findFirst().orElse(null);
            if (u == null) {
                u = st.newUser(r.s("name").isEmpty() ? "星迷" + unicode.substring(Math.max(0, unicode.length() - 4)) : r.s("name"));
                u.unicode = key;
                if (!r.s("header").isEmpty()) u.header = r.s("header");
            }
        } else {
            throw new Fail("不支持的登录方式");
        }
        u.login_type = String.valueOf(type);
        return ok(st.login(u, r));
    }

    private static Integer num(Req r, String k, int min, int max) {
        if (!r.has(k)) return null;
        try {
            int v = Integer.parseInt(r.s(k));
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("参数不正确：" + k);
    }

    private Object updateInfo(Req r) {
        User u = r.auth();
        Integer tanmu = num(r, "is_tanmu", 0, 1), push = num(r, "is_push", 0, 1), sex = num(r, "sex", 0, 2);
        Integer sign = num(r, "star_sign", 0, 12), birth = num(r, "birth_day", Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (r.has("user_name") && r.s("user_name").isEmpty()) throw new Fail("昵称不能为空");
        if (tanmu != null) u.is_tanmu = tanmu;
        if (push != null) u.is_push = push;
        if (sex != null) u.sex = sex;
        if (sign != null) u.star_sign = sign;
        if (birth != null) u.birth_day = birth;
        if (r.has("user_name")) u.user_name = r.s("user_name");
        if (r.has("address")) u.address = r.s("address");
        if (r.has("signature")) u.signature = r.s("signature");
        if (r.has("tags")) u.tags = r.s("tags");
        return done("修改成功");
    }

    private Object avatar(Req r) {
        User u = r.auth();
        if (r.files.isEmpty()) throw new Fail("请选择图片");
        u.header = BrokeApi.keep(st, r.files.get(0));
        return ok(r.url(u.header));
    }

    private Object earn(Req r) {
        User u = r.auth();
        st.earn(u, r.i("id", 0));
        return m("code", 1, "info", "ok", "data", m("experience", String.valueOf(u.exp), "level", String.valueOf(st.level(u.exp)),
                "lebe", String.valueOf(u.lebe), "percent", st.percent(u.exp)));
    }

    private Object invite(Req r) {
        User u = r.auth();
        if (u.is_invited == 1) throw new Fail("你已经验证过邀请码");
        User from = st.users.stream().filter(x -> Store.inviteCode(x).equalsIgnoreCase(r.s("code"))).findFirst().orElse(null);
        if (from == null || from == u) throw new Fail("邀请码无效");
        u.is_invited = 1;
        st.tryEarn(u, 5);
        st.tryEarn(from, 6);
        from.notices.add(new Notice("邀请通知", u.user_name + "填写了你的邀请码，奖励已到账"));
        return done("验证成功");
    }

    private Object feedback(Req r) {
        User u = r.auth();
        if (r.s("content").isEmpty()) throw new Fail("反馈内容不能为空");
        u.notices.add(new Notice("反馈通知", "你的反馈已收到，感谢你的支持！"));
        return done("谢谢你的反馈");
    }

    private Object rules(Req r) {
        return ok(st.rules.stream().map(x -> m("title", x.title, "exp", "+" + x.exp + "经验", "lebe", "+" + x.lebe + "乐币", "desc", x.desc))
                .collect(Collectors.toList()));
    }

    private Object notices(Req r) {
        User u = r.auth();
        List<Notice> all = new ArrayList<>(u.notices);
        all.sort((a, b) -> Long.compare(b.time, a.time));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Notice n : Store.page(all, r.page()))
            out.add(m("title", n.title, "content", n.content, "addtime", Store.fmt(n.time, "yyyy-MM-dd HH:mm"), "img", r.url("/img/notice.png")));
        return ok(out);
    }
}

/*
 * Stand-in of the hospital's ECG web service (SOAP 1.1, /electronical/services/soap/ecg): the 13
 * operations EcgWebServiceImpl calls, working on the users and hospitals of the data file and on
 * the cases uploaded to it (kept in memory).
 */
package standin.server;

import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EcgService {

    static final String TOKEN_ERROR = "AUTH SOAP TOKEN ERROR.";
    /** Reply text of a successful change (Constants.MSG_SUCCESS in the app). */
    static final String SUCCESS = "success:101";
    /** A verification code stays valid this long. */
    static final long CHECK_VALID_MILLIS = 10 * 60 * 1000L;

    /** A reply: HTTP status and SOAP envelope. */
    static final class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A user account; password and mobile change through the web service. */
    static final class Account {
        final StandInData.User user;
        /** MD5 hex (lower case) of the current password. */
        String passwordMd5;
        String mobile;

        Account(StandInData.User user) {
            this.user = user;
            this.passwordMd5 = md5(user.password);
            this.mobile = user.mobile;
        }
    }

    /** An uploaded case. */
    static final class EcgCase {
        String id;
        String userId;
        String remoteHospitalId;
        Map<String, String> emrInfo;
        Map<String, String> emrHuman;
        byte[] file;
        String localAdvice;
        String recordNumber;
        Date offlineCreateTime;
        Date createTime;
        /** 0 waiting for diagnosis, 1 diagnosed. */
        int state;
        Date diagnosedTime;
        String diagnosis;
        byte[] reportPdf;
    }

    /** A verification code sent to a mobile. */
    static final class Check {
        final String mobile;
        final String code;
        final long time;

        Check(String mobile, String code, long time) {
            this.mobile = mobile;
            this.code = code;
            this.time = time;
        }
    }

    /** The last code sent to each mobile, by every server in this process (the "SMS" outbox). */
    static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    private final StandInData data;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<EcgCase> cases = new ArrayList<>();
    private final Map<String, Check> checks = new LinkedHashMap<>();
    private final List<StandInServer.Advice> advices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCaseId = 1001;

    EcgService(StandInData data) {
        this.data = data;
        for (StandInData.User u : data.users) {
            accounts.put(u.userName, new Account(u));
        }
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Reply handle(SoapMessage m) throws IOException {
        if (!headerMatches(m.headers)) {
            return new Reply(500, SoapMessage.fault("Server", TOKEN_ERROR));
        }
        List<SoapMessage.Out> out;
        switch (m.operation) {
            case "login": out = login(m); break;
            case "getRemoteHospitals": out = getRemoteHospitals(m); break;
            case "addECGInfo": out = addECGInfo(m); break;
            case "getFileByECGId": out = getFileByECGId(m); break;
            case "getEmrProcessVOPage": out = getEmrProcessVOPage(m); break;
            case "getBeDoneCountByPeriod": out = getBeDoneCountByPeriod(m); break;
            case "getBeDoneDetailCountByPeriod": out = getBeDoneDetailCountByPeriod(m); break;
            case "addAdvice": out = addAdvice(m); break;
            case "sendMobileCheck": out = sendMobileCheck(m); break;
            case "editUserMobile": out = editUserMobile(m); break;
            case "editPassword": out = editPassword(m); break;
            case "resetPassword": out = resetPassword(m); break;
            case "findListByIds": out = findListByIds(m); break;
            default:
                return new Reply(500, SoapMessage.fault("Client", "Unknown operation " + m.operation));
        }
        return new Reply(200, SoapMessage.reply(m.namespace, m.operation + "Response", out));
    }

    /**
     * The header must hold the element the data file describes: {qName}content with an
     * unqualified child tokenElement whose text is the seed.
     */
    private boolean headerMatches(List<Element> headers) {
        StandInData.Auth auth = data.auth;
        for (Element h : headers) {
            if (auth.qName.equals(h.getNamespaceURI()) && auth.content.equals(h.getLocalName())) {
                for (Element token : SoapMessage.children(h)) {
                    if (auth.tokenElement.equals(token.getLocalName())
                            && (token.getNamespaceURI() == null || token.getNamespaceURI().isEmpty())
                            && auth.seed.equals(token.getTextContent())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ operations

    /** state: 0 logged in, -1 wrong password, -3 no such account. */
    private List<SoapMessage.Out> login(SoapMessage m) {
        String userName = m.text("userName");
        String password = m.text("password");
        SoapMessage.Out infos = new SoapMessage.Out("return");
        SoapMessage.Out userInfo = new SoapMessage.Out("userInfo");
        Account a = userName == null ? null : accounts.get(userName);
        if (a == null) {
            userInfo.add("state", -3);
        } else if (password == null || !md5(password).equals(a.passwordMd5)) {
            userInfo.add("state", -1);
        } else {
            StandInData.Hospital h = data.hospital(a.user.hospitalId);
            if (h != null) {
                for (StandInData.RemoteHospital r : h.remoteHospitals) {
                    infos.add(hospitalInfo("ecgHospitalInfo", r));
                }
            }
            userInfo.add("hospitalId", a.user.hospitalId)
                    .add("hospitalName", h == null ? null : h.title)
                    .add("id", a.user.id)
                    .add("mobile", a.mobile)
                    .add("password", password)
                    .add("realName", a.user.realName)
                    .add("state", 0)
                    .add("userName", a.user.userName);
        }
        infos.add(userInfo);
        return Collections.singletonList(infos);
    }

    private List<SoapMessage.Out> getRemoteHospitals(SoapMessage m) {
        List<SoapMessage.Out> out = new ArrayList<>();
        String hospitalId = m.text("hospitalId");
        StandInData.Hospital h = hospitalId == null ? null : data.hospital(hospitalId);
        if (h != null) {
            for (StandInData.RemoteHospital r : h.remoteHospitals) {
                out.add(hospitalInfo("return", r));
            }
        }
        return out;
    }

    /** Stores the case when its uploader, remote hospital and file are valid; otherwise no result. */
    private List<SoapMessage.Out> addECGInfo(SoapMessage m) {
        Map<String, String> emrInfo = SoapMessage.fields(m.param("emrInfo"));
        Map<String, String> emrHuman = SoapMessage.fields(m.param("emrHuman"));
        Map<String, String> fileInfo = SoapMessage.fields(m.param("ecgFileInfo"));
        Element other = m.param("otherParams");
        Map<String, String> entries = new LinkedHashMap<>();
        String remoteHospitalId = null;
        if (other != null) {
            Element remote = SoapMessage.child(other, "remoteHospitalId");
            remoteHospitalId = remote == null ? null : remote.getTextContent();
            Element map = SoapMessage.child(other, "otherParams");
            if (map != null) {
                for (Element entry : SoapMessage.children(map)) {
                    Element key = SoapMessage.child(entry, "key");
                    Element value = SoapMessage.child(entry, "value");
                    if (key != null && value != null) {
                        entries.put(key.getTextContent(), value.getTextContent());
                    }
                }
            }
        }

        Account uploader = accountById(emrInfo.get("updateUser"));
        byte[] file = decode(fileInfo.get("data"));
        if (uploader == null || file == null || file.length == 0
                || !isRemoteHospitalOf(uploader.user.hospitalId, remoteHospitalId)) {
            return Collections.emptyList();
        }

        EcgCase c = new EcgCase();
        c.id = String.valueOf(nextCaseId++);
        c.userId = uploader.user.id;
        c.remoteHospitalId = remoteHospitalId;
        c.emrInfo = emrInfo;
        c.emrHuman = emrHuman;
        c.file = file;
        c.localAdvice = entries.get("localAdvice");
        c.recordNumber = entries.get("recordNumber");
        c.offlineCreateTime = parseDateTime(entries.get("offlineCreateTime"));
        c.createTime = new Date();
        c.state = 0;
        cases.add(c);
        return Collections.singletonList(new SoapMessage.Out("return").add("id", c.id));
    }

    /** The report of a diagnosed case; no result for other cases. */
    private List<SoapMessage.Out> getFileByECGId(SoapMessage m) {
        EcgCase c = caseById(m.text("id"));
        if (c == null || c.reportPdf == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new SoapMessage.Out("return")
                .add("data", Base64.getEncoder().encodeToString(c.reportPdf))
                .add("fileName", c.id + ".pdf")
                .add("size", c.reportPdf.length));
    }

    /**
     * The uploader's cases with the given state (and identity card), newest first. The date range
     * applies to the diagnosis day of diagnosed cases and to the upload day of the others.
     */
    private List<SoapMessage.Out> getEmrProcessVOPage(SoapMessage m) {
        Integer page = m.integer("page");
        Integer pageSize = m.integer("pageSize");
        Integer state = m.integer("state");
        String userId = m.text("userId");
        String identityCard = m.text("identityCard");
        Date start = parseDay(m.text("startDate"));
        Date end = parseDay(m.text("endDate"));
        int p = page == null || page < 1 ? 1 : page;
        int size = pageSize == null || pageSize < 1 ? 10 : pageSize;

        List<EcgCase> found = new ArrayList<>();
        for (EcgCase c : cases) {
            if (userId != null && !userId.equals(c.userId)) continue;
            if (state != null && state != c.state) continue;
            if (identityCard != null && !identityCard.equals(c.emrHuman.get("identityCard"))) continue;
            if (!inRange(caseDay(c), start, end)) continue;
            found.add(c);
        }
        found.sort((a, b) -> caseDay(b).compareTo(caseDay(a)));

        int pageCount = (found.size() + size - 1) / size;
        SoapMessage.Out vo = new SoapMessage.Out("return").add("itemCount", found.size());
        for (int i = (p - 1) * size; i < Math.min(found.size(), p * size); i++) {
            vo.add(emrProcessVO(found.get(i)));
        }
        vo.add("page", p).add("pageCount", pageCount).add("pageSize", size);
        return Collections.singletonList(vo);
    }

    /** Number of the user's cases diagnosed from startDate to endDate; -1 for bad dates. */
    private List<SoapMessage.Out> getBeDoneCountByPeriod(SoapMessage m) {
        Date start = parseDay(m.text("startDate"));
        Date end = parseDay(m.text("endDate"));
        int count = -1;
        if (start != null && end != null) {
            count = 0;
            for (EcgCase c : cases) {
                if (isDoneBy(c, m.text("userId")) && inRange(c.diagnosedTime, start, end)) {
                    count++;
                }
            }
        }
        return Collections.singletonList(new SoapMessage.Out("return", String.valueOf(count)));
    }

    /** One count per day from startDate to endDate, in date order. */
    private List<SoapMessage.Out> getBeDoneDetailCountByPeriod(SoapMessage m) {
        List<SoapMessage.Out> out = new ArrayList<>();
        Date start = parseDay(m.text("startDate"));
        Date end = parseDay(m.text("endDate"));
        if (start == null || end == null) {
            return out;
        }
        String userId = m.text("userId");
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        while (!day.getTime().after(end)) {
            Date d = day.getTime();
            int num = 0;
            for (EcgCase c : cases) {
                if (isDoneBy(c, userId) && inRange(c.diagnosedTime, d, d)) {
                    num++;
                }
            }
            out.add(new SoapMessage.Out("return").add("dateStr", dayFormat().format(d)).add("num", num));
            day.add(Calendar.DATE, 1);
        }
        return out;
    }

    private List<SoapMessage.Out> addAdvice(SoapMessage m) {
        String content = m.text("content");
        boolean stored = content != null && !content.isEmpty();
        if (stored) {
            advices.add(new StandInServer.Advice(m.text("adviceType"), m.text("adviceTitle"), content,
                    m.text("mobile"), m.text("userId"), new Date()));
        }
        return text(String.valueOf(stored));
    }

    /**
     * Sends a six-digit code to the mobile (printed on standard output in place of an SMS) and
     * answers "success:<checkId>-300"; "error:301" for a number that is not a mobile number.
     */
    private List<SoapMessage.Out> sendMobileCheck(SoapMessage m) {
        String mobile = m.text("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return text("error:301");
        }
        String checkId = new BigInteger(64, random).toString(16);
        String code = String.format("%06d", random.nextInt(1000000));
        checks.put(checkId, new Check(mobile, code, System.currentTimeMillis()));
        LAST_CODES.put(mobile, code);
        System.out.println("[stand-in SMS] to " + mobile + ": verification code " + code + " (checkId " + checkId + ")");
        return text("success:" + checkId + "-300");
    }

    private List<SoapMessage.Out> editUserMobile(SoapMessage m) {
        Account a = account(m.text("userName"));
        String mobile = m.text("mobile");
        if (a == null) {
            return text("error:404");
        }
        String error = verify(m.text("checkId"), m.text("checkCode"), mobile);
        if (error != null) {
            return text(error);
        }
        a.mobile = mobile;
        checks.remove(m.text("checkId"));
        return text(SUCCESS);
    }

    /** Old and new password come as MD5 hex; "error:201" when the old one is wrong. */
    private List<SoapMessage.Out> editPassword(SoapMessage m) {
        Account a = account(m.text("userName"));
        String oldPwd = m.text("oldPwd");
        String newPwd = m.text("newPwd");
        if (a == null) {
            return text("error:404");
        }
        String error = verify(m.text("checkId"), m.text("checkCode"), a.mobile);
        if (error != null) {
            return text(error);
        }
        if (oldPwd == null || !oldPwd.equalsIgnoreCase(a.passwordMd5)) {
            return text("error:201");
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return text("error:400");
        }
        a.passwordMd5 = newPwd.toLowerCase();
        checks.remove(m.text("checkId"));
        return text(SUCCESS);
    }

    /** Like editPassword without the old password; the new one comes as MD5 hex too. */
    private List<SoapMessage.Out> resetPassword(SoapMessage m) {
        Account a = account(m.text("userName"));
        String newPwd = m.text("newPwd");
        if (a == null) {
            return text("error:404");
        }
        String error = verify(m.text("checkId"), m.text("checkCode"), a.mobile);
        if (error != null) {
            return text(error);
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return text("error:400");
        }
        a.passwordMd5 = newPwd.toLowerCase();
        checks.remove(m.text("checkId"));
        return text(SUCCESS);
    }

    private List<SoapMessage.Out> findListByIds(SoapMessage m) {
        List<SoapMessage.Out> out = new ArrayList<>();
        Element ids = m.param("ids");
        if (ids != null) {
            for (Element id : SoapMessage.children(ids)) {
                EcgCase c = caseById(id.getTextContent().trim());
                if (c != null) {
                    out.add(new SoapMessage.Out("return").add("id", c.id));
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ admin and test access

    /** The remote hospital's doctor diagnoses the case: it becomes diagnosed with a report PDF. */
    synchronized boolean diagnose(String caseId, String diagnosis) {
        EcgCase c = caseById(caseId);
        if (c == null) {
            return false;
        }
        c.state = 1;
        c.diagnosedTime = new Date();
        c.diagnosis = diagnosis == null ? "" : diagnosis;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sex = "男".equals(c.emrHuman.get("sex")) ? "M" : "女".equals(c.emrHuman.get("sex")) ? "F" : "";
        c.reportPdf = ReportPdf.build(Arrays.asList(
                "ECG diagnosis report",
                "",
                "Case id: " + c.id,
                "Record number: " + nonNull(c.recordNumber),
                "Patient identity card: " + nonNull(c.emrHuman.get("identityCard")),
                "Sex / age: " + sex + " " + nonNull(c.emrHuman.get("age")),
                "Uploaded: " + time.format(c.createTime),
                "Remote hospital: " + nonNull(c.remoteHospitalId),
                "Diagnosed: " + time.format(c.diagnosedTime),
                "Diagnosis: " + c.diagnosis));
        return true;
    }

    synchronized List<StandInServer.Advice> advices() {
        return new ArrayList<>(advices);
    }

    synchronized List<String> caseIds() {
        List<String> ids = new ArrayList<>();
        for (EcgCase c : cases) {
            ids.add(c.id);
        }
        return ids;
    }

    synchronized byte[] uploadedFile(String caseId) {
        EcgCase c = caseById(caseId);
        return c == null ? null : c.file.clone();
    }

    // ------------------------------------------------------------------ helpers

    private static List<SoapMessage.Out> text(String s) {
        return Collections.singletonList(new SoapMessage.Out("return", s));
    }

    private static SoapMessage.Out hospitalInfo(String name, StandInData.RemoteHospital r) {
        return new SoapMessage.Out(name).add("address", r.address).add("id", r.id)
                .add("title", r.title).add("town", r.town);
    }

    private SoapMessage.Out emrProcessVO(EcgCase c) {
        SoapMessage.Out human = new SoapMessage.Out("emrHuman");
        for (Map.Entry<String, String> e : c.emrHuman.entrySet()) {
            human.add(e.getKey(), e.getValue());
        }
        SoapMessage.Out info = new SoapMessage.Out("emrInfo");
        for (Map.Entry<String, String> e : c.emrInfo.entrySet()) {
            info.add(e.getKey(), e.getValue());
        }
        Date updateTime = c.diagnosedTime != null ? c.diagnosedTime : c.createTime;
        SoapMessage.Out instance = new SoapMessage.Out("emrInstance")
                .add("createTime", dateTime(c.createTime))
                .add("createUser", c.userId)
                .add("emrInfoSystemCode", c.recordNumber)
                .add("id", c.id)
                .add("localComplain", c.localAdvice)
                .add("remoteDiagnosis", c.diagnosis)
                .add("state", c.state)
                .add("updateTime", dateTime(updateTime));
        return new SoapMessage.Out("list")
                .add("beDone", c.state == 1 ? 1 : 0)
                .add("beWaiting", c.state == 1 ? 0 : 1)
                .add("createTime", dateTime(c.createTime))
                .add("createUser", c.userId)
                .add("emrInstanceId", c.id)
                .add("hospitalId", c.remoteHospitalId)
                .add("id", c.id)
                .add("state", c.state)
                .add("updateTime", dateTime(updateTime))
                .add("updateUser", c.userId)
                .add("offlineCreateTime", dateTime(c.offlineCreateTime))
                .add(human).add(info).add(instance);
    }

    private static String dateTime(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(d);
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        return f;
    }

    /** A yyyy-MM-dd day at local midnight, or null. */
    private static Date parseDay(String s) {
        if (s == null) {
            return null;
        }
        try {
            return dayFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The offline creation time the app sends ("yyyy-MM-dd HH:mm:ss" and shorter forms), or null. */
    private static Date parseDateTime(String s) {
        if (s == null) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** Whether the time falls on a day from start to end (either bound may be missing). */
    private static boolean inRange(Date time, Date start, Date end) {
        if (time == null) {
            return start == null && end == null;
        }
        Date day = parseDay(dayFormat().format(time));
        return (start == null || !day.before(start)) && (end == null || !day.after(end));
    }

    private static Date caseDay(EcgCase c) {
        return c.diagnosedTime != null ? c.diagnosedTime : c.createTime;
    }

    private static boolean isDoneBy(EcgCase c, String userId) {
        return c.state == 1 && (userId == null || userId.equals(c.userId));
    }

    private boolean isRemoteHospitalOf(String hospitalId, String remoteHospitalId) {
        StandInData.Hospital h = data.hospital(hospitalId);
        if (h == null || remoteHospitalId == null) {
            return false;
        }
        for (StandInData.RemoteHospital r : h.remoteHospitals) {
            if (r.id.equals(remoteHospitalId)) {
                return true;
            }
        }
        return false;
    }

    /** null when the code is right; "error:203" for an unknown, used, expired or other mobile's check, "error:202" for a wrong code. */
    private String verify(String checkId, String checkCode, String mobile) {
        Check check = checkId == null ? null : checks.get(checkId);
        if (check == null || System.currentTimeMillis() - check.time > CHECK_VALID_MILLIS
                || !check.mobile.equals(mobile)) {
            return "error:203";
        }
        if (!check.code.equals(checkCode)) {
            return "error:202";
        }
        return null;
    }

    private Account account(String userName) {
        return userName == null ? null : accounts.get(userName);
    }

    private Account accountById(String id) {
        for (Account a : accounts.values()) {
            if (a.user.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private EcgCase caseById(String id) {
        for (EcgCase c : cases) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

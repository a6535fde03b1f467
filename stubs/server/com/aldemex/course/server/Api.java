// Stand-in for the app's backend (VMTService.ashx): every Method the app calls, answered from the Store.
package com.aldemex.course.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.aldemex.course.server.Store.Application;
import com.aldemex.course.server.Store.Company;
import com.aldemex.course.server.Store.Courseware;
import com.aldemex.course.server.Store.Curriculum;
import com.aldemex.course.server.Store.GradeItem;
import com.aldemex.course.server.Store.Lecturer;
import com.aldemex.course.server.Store.Rating;
import com.aldemex.course.server.Store.Reply;
import com.aldemex.course.server.Store.Series;
import com.aldemex.course.server.Store.SignIn;
import com.aldemex.course.server.Store.User;
import com.aldemex.course.server.Store.Video;

/**
 * One call = one method name, the request's parameters (lower-case names) and the server's base URL.
 * Returns the "Result" value; a refusal throws Fail, which becomes Flag "F" with the message as ErrMsg.
 */
class Api {

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	static final int PAGE = 10;
	static final long SIGN_EARLY = 30 * 60000L; // 签到 opens 30 min before the start

	private final Store s;
	private Map<String, String> p;
	private String base;

	Api(Store s) {
		this.s = s;
	}

	Object call(String method, Map<String, String> params, String baseUrl) throws Fail {
		p = params;
		base = baseUrl;
		switch (method) {
		case "userLogin": return login(true);
		case "singerLogin": return login(false);
		case "getAdroidLatiestVersion": return version();
		case "getCompany": return companies();
		case "getPicCourse": return picCourses();
		case "getCalendarCourse": return calendar(courses(false));
		case "QueryCourseList": return calendar(courses(true));
		case "scanning": return signByCode(false);
		case "digitalQuery": return signByCode(true);
		case "getCourseInfo": return courseInfo();
		case "getGradeItemList": return gradeItems();
		case "getCourseComment": return comments();
		case "CoursewareClickUp": return clickUp();
		case "applyC": return apply();
		case "applyCancle": return applyCancel();
		case "Upcollection": return collect();
		case "signUP": return signUp();
		case "getViedoInfo": return videoInfo();
		case "getViedoList": return videoList();
		case "getVideo": return videos();
		case "getCourseSeriesInfo": return seriesInfo();
		case "getAttacheComments": return replies();
		case "addMoreComment": return addReply();
		case "getLecturerInfo": return lecturerInfo();
		case "getRankingByMembersInfo": return memberInfo();
		case "getCourseOfLecturer": return coursesOfLecturer();
		case "getCourseOfMembers": return coursesOfMember();
		case "getCourseDetailOfLecturer":
		case "getCourseDetailOfStudents": return sessions();
		case "getMyCouse": return myCourses(false);
		case "getMyCollection": return myCourses(true);
		case "getRankingByCourse": return rankCourses();
		case "getRankingByLecturer": return rankLecturers();
		case "getRankingByCompany": return rankCompanies();
		case "getRankingByMembers": return rankMembers();
		case "getRemindCourse": return remind();
		default: throw new Fail("未知的方法: " + method);
		}
	}

	// ---- helpers ----

	private String p(String name) {
		String v = p.get(name.toLowerCase(Locale.ROOT));
		return v == null ? "" : v.trim();
	}

	private int pageIndex() {
		try {
			return Math.max(0, Integer.parseInt(p("pageindex")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static <T> List<T> page(List<T> all, int index) {
		int from = Math.min(all.size(), index * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	static String fmt(String pattern, Date d) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}

	static String score(Double v) {
		return score("%.2f", v);
	}

	static String score(String format, Double v) {
		return String.format(Locale.US, format, v == null ? 0.0 : v);
	}

	private static Double mean(List<Double> xs) {
		if (xs.isEmpty())
			return null;
		double sum = 0;
		for (double x : xs)
			sum += x;
		return sum / xs.size();
	}

	private static double lesson(Curriculum c) {
		try {
			return Double.parseDouble(c.lesson);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private User me() {
		return s.user(p("username"));
	}

	private User needMe() throws Fail {
		User u = me();
		if (u == null)
			throw new Fail("用户不存在");
		return u;
	}

	private Curriculum needCourse(String id) throws Fail {
		Curriculum c = s.curriculum(id);
		if (c == null)
			throw new Fail("课程不存在");
		return c;
	}

	private static boolean allOrgs(String orgpy) {
		return orgpy.isEmpty() || orgpy.equalsIgnoreCase("H") || orgpy.equalsIgnoreCase("HeadQuarters");
	}

	private boolean inOrg(String code) {
		String org = p("orgpy");
		return allOrgs(org) || org.equalsIgnoreCase(code);
	}

	private String sname(String code) {
		Company c = s.company(code);
		return c == null ? "" : c.sname;
	}

	private String orgName(Curriculum c) {
		Company co = s.company(c.company);
		return co == null ? "" : co.name;
	}

	private Lecturer lecturer(Curriculum c) {
		Lecturer l = s.lecturer(c.lecturer);
		if (l == null) {
			l = new Lecturer();
			l.id = l.name = l.company = l.summary = "";
		}
		return l;
	}

	private String seriesName(Curriculum c) {
		Series se = c.series == null ? null : s.series(c.series);
		return se == null ? "" : se.name;
	}

	private String userPhoto(User u) {
		return base + "/files/pic/user-" + u.account + ".png";
	}

	private String lecturerPhoto(Lecturer l) {
		return base + "/files/pic/lecturer-" + l.id + ".png";
	}

	private String coursePhoto(Curriculum c) {
		return base + "/files/pic/course-" + c.id + ".png";
	}

	private String videoUrl(Curriculum c) {
		return base + "/files/video/course-" + c.id + ".mp4";
	}

	private List<Double> ratingScores(Curriculum c) {
		List<Double> xs = new ArrayList<Double>();
		for (Rating r : s.ratings)
			if (r.curriculum.equals(c.id))
				xs.add(r.score());
		return xs;
	}

	private String courseScore(Curriculum c) {
		return score(s.courseScoreFormat, mean(ratingScores(c)));
	}

	private String groupScore(List<Curriculum> cs) {
		List<Double> xs = new ArrayList<Double>();
		for (Curriculum c : cs)
			xs.addAll(ratingScores(c));
		return score(s.courseScoreFormat, mean(xs));
	}

	private String lecturerScore(Lecturer l) {
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.lecturer.equals(l.id))
				cs.add(c);
		return groupScore(cs);
	}

	/** 学分: hours of the face-to-face courses signed in to, within [from, to] (null = no bound). */
	private double learnScore(User u, Date from, Date to) {
		double sum = 0;
		for (SignIn si : s.signins) {
			Curriculum c = s.curriculum(si.curriculum);
			if (si.user.equalsIgnoreCase(u.account) && (from == null || !c.beginAt.before(from)) && (to == null || !c.beginAt.after(to)))
				sum += lesson(c);
		}
		return sum;
	}

	/** Mean of the ratings the user gave, "" when none (the member pages show a placeholder then). */
	private String givenScore(User u) {
		List<Double> xs = new ArrayList<Double>();
		for (Rating r : s.ratings)
			if (r.user.equalsIgnoreCase(u.account))
				xs.add(r.score());
		return xs.isEmpty() ? "" : score(mean(xs));
	}

	private static boolean approved(Application a) {
		return a != null && (a.status.equals("2") || a.status.equals("3"));
	}

	private static boolean signWindow(Curriculum c, Date now) {
		return c.type.equals("1") && now.getTime() >= c.beginAt.getTime() - SIGN_EARLY && !now.after(c.endAt);
	}

	private static Comparator<Curriculum> byDate(final boolean newestFirst) {
		return new Comparator<Curriculum>() {
			public int compare(Curriculum a, Curriculum b) {
				int d = a.beginAt.compareTo(b.beginAt);
				if (d == 0)
					d = a.id.compareTo(b.id);
				return newestFirst ? -d : d;
			}
		};
	}

	/** Rows sorted by a score, highest first (ties by key), numbered from 1, paged by 10. */
	private Object ranking(List<Map<String, Object>> rows, final Map<Map<String, Object>, Double> value, final String key) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int d = Double.compare(value.get(b), value.get(a));
				return d != 0 ? d : ((String) a.get(key)).compareTo((String) b.get(key));
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int index = pageIndex();
		List<Map<String, Object>> pg = page(rows, index);
		for (int i = 0; i < pg.size(); i++) {
			Map<String, Object> r = row("RowID", String.valueOf(index * PAGE + i + 1));
			r.putAll(pg.get(i));
			out.add(r);
		}
		return row("TotalCount", String.valueOf(rows.size()), "DetailInfo", out);
	}

	/** Start of the ranking window: `date` months back ("" or junk = 1). */
	private Date since() {
		int months;
		try {
			months = Integer.parseInt(p("date"));
		} catch (NumberFormatException e) {
			months = 1;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -Math.max(1, months));
		return c.getTime();
	}

	private boolean inWindow(Curriculum c, Date from, Date now) {
		return !c.beginAt.before(from) && !c.beginAt.after(now);
	}

	// ---- login, version, companies ----

	private Object login(boolean checkPassword) throws Fail {
		User u = me();
		if (u == null)
			throw new Fail("用户名不存在");
		if (checkPassword && !u.password.equals(p("pwd")))
			throw new Fail("密码错误");
		if (!checkPassword && !p("token").equals(u.token))
			throw new Fail("单点登录验证失败");
		u.loginDate = fmt("yyyy-MM-dd HH:mm", new Date());
		List<Object> info = new ArrayList<Object>();
		info.add(row("Name", u.name, "DisplayName", u.name, "SAMAccountName", u.account, "Mail", u.mail,
				"TelephoneNumber", u.phone, "Title", u.title, "Department", u.department, "Company", sname(u.company),
				"Manager", u.manager, "Organise_Pinyin", u.company, "LoginDate", u.loginDate));
		return row("userinfo", info);
	}

	private Object version() throws Fail {
		if (s.version == null)
			throw new Fail("没有版本信息");
		List<Object> v = new ArrayList<Object>();
		v.add(row("Name", s.version.name, "Desc", s.version.desc, "Address", base + "/files/apk/" + s.version.file,
				"PublishDate", fmt("yyyy-MM-dd", s.day(s.version.day))));
		return row("Version", v);
	}

	private Object companies() {
		String ctype = p("ctype").isEmpty() ? "0" : p("ctype");
		List<Company> cs = new ArrayList<Company>();
		for (Company c : s.companies)
			if (c.ctype.equals(ctype))
				cs.add(c);
		Collections.sort(cs, new Comparator<Company>() {
			public int compare(Company a, Company b) {
				return a.code.compareToIgnoreCase(b.code);
			}
		});
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		List<Object> current = null;
		String py = null;
		for (Company c : cs) {
			if (!c.py().equals(py)) {
				py = c.py();
				current = new ArrayList<Object>();
				groups.add(row("PY", py, "Company", current));
			}
			current.add(row("Organise_Name", c.name, "Organise_Pinyin", c.code, "SName", c.sname));
		}
		return groups;
	}

	// ---- home lists ----

	private Object picCourses() {
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.featured && inOrg(c.company))
				cs.add(c);
		Collections.sort(cs, byDate(true));
		cs = page(cs, 0);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < cs.size(); i++) {
			Curriculum c = cs.get(i);
			rows.add(row("RowID", String.valueOf(i + 1), "CurriculumID", c.id, "CurriculumName", c.name,
					"CurriculumEnglishName", c.english, "CurriculumType", c.type, "CurriculumSummary", c.summary,
					"CurriculumBeginDate", fmt("yyyy-MM-dd HH:mm", c.beginAt), "CurriculumEndDate", fmt("yyyy-MM-dd HH:mm", c.endAt),
					"CurriculumPlace", c.place, "Lesson", c.lesson, "LecturerName", lecturer(c).name, "Score", courseScore(c),
					"PhotoPath", coursePhoto(c), "Organise_Name", orgName(c), "CourseName", seriesName(c)));
		}
		return row("CouseInfo", rows);
	}

	/** The org's curricula by start date; with search, filtered by type 1 lecturer, 2 course, 3 courseware name. */
	private List<Curriculum> courses(boolean search) {
		String kw = p("keyword").toLowerCase(Locale.ROOT);
		String type = p("type");
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula) {
			if (!inOrg(c.company))
				continue;
			if (search && !kw.isEmpty()) {
				boolean hit;
				if (type.equals("1"))
					hit = lecturer(c).name.toLowerCase(Locale.ROOT).contains(kw);
				else if (type.equals("3")) {
					hit = false;
					for (Courseware w : s.coursewares)
						hit |= w.curriculum.equals(c.id) && w.old.toLowerCase(Locale.ROOT).contains(kw);
				} else
					hit = c.name.toLowerCase(Locale.ROOT).contains(kw) || c.english.toLowerCase(Locale.ROOT).contains(kw);
				if (!hit)
					continue;
			}
			cs.add(c);
		}
		Collections.sort(cs, byDate(false));
		return cs;
	}

	/** One page of 10 courses, grouped under their dates; TotalCount counts courses. */
	private Object calendar(List<Curriculum> all) {
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		List<Object> current = null;
		String day = null;
		for (Curriculum c : page(all, pageIndex())) {
			if (!fmt("yyyy-MM-dd", c.beginAt).equals(day)) {
				day = fmt("yyyy-MM-dd", c.beginAt);
				current = new ArrayList<Object>();
				groups.add(row("CurriculumBeginDate", fmt("MM-dd", c.beginAt), "CourseDate", day, "Course", current));
			}
			Lecturer l = lecturer(c);
			current.add(row("CurriculumID", c.id, "CurriculumName", c.name, "Lesson", c.lesson, "CurriculumPlace", c.place,
					"LecturerName", l.name, "Company", sname(l.company), "CourseName", seriesName(c), "Score", courseScore(c),
					"PhotoPath", coursePhoto(c), "CurriculumType", c.type));
		}
		return row("TotalCount", String.valueOf(all.size()), "DetailInfo", groups);
	}

	private Object videoList() {
		List<Curriculum> all = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.type.equals("2") && inOrg(c.company))
				all.add(c);
		Collections.sort(all, byDate(true));
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		List<Object> current = null;
		String day = null;
		for (Curriculum c : page(all, pageIndex())) {
			if (!fmt("yyyy-MM-dd", c.beginAt).equals(day)) {
				day = fmt("yyyy-MM-dd", c.beginAt);
				current = new ArrayList<Object>();
				groups.add(row("CurriculumBeginDate", fmt("MM-dd", c.beginAt), "Course", current));
			}
			Lecturer l = lecturer(c);
			current.add(row("CurriculumID", c.id, "CurriculumName", c.name, "LecturerName", l.name, "Company", sname(l.company),
					"SeriesName", seriesName(c), "Score", courseScore(c), "ViewDioUrl", videoUrl(c), "PhotoPath", coursePhoto(c)));
		}
		return row("TotalCount", String.valueOf(all.size()), "DetailInfo", groups);
	}

	private Object videos() {
		List<Object> rows = new ArrayList<Object>();
		for (Video v : s.videos)
			rows.add(row("VideoID", v.id, "Title", v.title, "Introduction", v.intro, "VideoContent", v.content,
					"Picture", base + "/files/pic/video-" + v.id + ".png", "Url", base + "/files/video/video-" + v.id + ".mp4",
					"Lecturer", v.lecturer, "Date", fmt("yyyy-MM-dd", s.day(v.day))));
		return row("DetailInfo", rows);
	}

	// ---- sign-in (签到) ----

	private void signIn(User u, Curriculum c, String way) throws Fail {
		if (s.signIn(u, c) != null)
			throw new Fail("您已签到过该课程");
		if (!approved(s.application(u, c)))
			throw new Fail("您未报名该课程或报名未通过审核");
		SignIn si = new SignIn();
		si.user = u.account;
		si.curriculum = c.id;
		si.way = way;
		si.at = new Date();
		s.signins.add(si);
	}

	/** scanning (QR text) / digitalQuery (4 digits): the code alone names a course (CType 1) or a series (CType 2). */
	private Object signByCode(boolean digital) throws Fail {
		User u = needMe();
		String code = digital ? p("digital") : p("signcode");
		String way = digital ? "digital" : "qrcode";
		Date now = new Date();
		boolean expired = false;
		if (!code.isEmpty()) {
			for (Curriculum c : s.curricula) {
				if (code.equals(digital ? c.digital : c.qrcode)) {
					if (!signWindow(c, now)) {
						expired = true;
						continue;
					}
					signIn(u, c, way);
					return row("CID", c.id, "CType", "1");
				}
			}
			for (Series se : s.series) {
				if (!code.equals(digital ? se.digital : se.qrcode))
					continue;
				List<Curriculum> open = new ArrayList<Curriculum>();
				for (Curriculum c : s.curricula)
					if (se.id.equals(c.series) && signWindow(c, now))
						open.add(c);
				if (open.isEmpty()) {
					expired = true;
					continue;
				}
				int done = 0;
				for (Curriculum c : open)
					if (approved(s.application(u, c)) && s.signIn(u, c) == null) {
						signIn(u, c, way);
						done++;
					}
				if (done == 0)
					throw new Fail("该系列当前没有您可签到的课程");
				return row("CID", se.id, "CType", "2");
			}
		}
		throw new Fail(expired ? "不在签到时间内" : "签到码无效");
	}

	/** signUP: the QR code scanned inside one course. */
	private Object signUp() throws Fail {
		User u = needMe();
		Curriculum c = needCourse(p("courseid"));
		if (c.qrcode == null || !c.qrcode.equals(p("signcode")))
			throw new Fail("签到码与课程不符");
		if (!signWindow(c, new Date()))
			throw new Fail("不在签到时间内");
		signIn(u, c, "qrcode");
		return null;
	}

	// ---- course detail and actions ----

	private String applyStatus(User u, Curriculum c) {
		if (!c.type.equals("1"))
			return "4";
		Application a = u == null ? null : s.application(u, c);
		if (a != null)
			return a.status.equals("0") ? "2" : a.status.equals("1") ? "4" : "3";
		return c.open && new Date().before(c.beginAt) ? "1" : "4";
	}

	private String signStatus(User u, Curriculum c) {
		if (u == null)
			return "0";
		if (s.signIn(u, c) != null)
			return "2";
		return approved(s.application(u, c)) && signWindow(c, new Date()) ? "1" : "0";
	}

	private Object courseInfo() throws Fail {
		Curriculum c = needCourse(p("courseno"));
		User u = me();
		Lecturer l = lecturer(c);
		Series se = c.series == null ? null : s.series(c.series);
		List<Object> info = new ArrayList<Object>();
		info.add(row("CurriculumName", c.name, "CurriculumEnglishName", c.english, "DictionaryName", c.category,
				"Lesson", c.lesson, "Score", courseScore(c),
				"CourceDate", fmt("yyyy-MM-dd HH:mm", c.beginAt) + "-" + fmt("HH:mm", c.endAt),
				"CourseID", se == null ? "" : se.id, "CourseName", se == null ? "" : se.name, "CurriculumSummary", c.summary,
				"CurriculumPlace", c.place, "LecturerName", l.name, "LecturerID", l.id, "CourseManager", c.manager,
				"TargetAudience", c.audience, "PhotoPath", l.id.isEmpty() ? "" : lecturerPhoto(l),
				"ScoreStatus", u != null && s.rating(u, c) != null ? "2" : "1", "ApplyStatus", applyStatus(u, c),
				"SingStaus", signStatus(u, c), "CollectionStatus", u != null && s.collection(u, c) != null ? "1" : "0",
				"ModifyCommentsStatus", "0", "CommentUserPhoto", u == null ? "" : userPhoto(u)));
		List<Object> wares = new ArrayList<Object>();
		for (Courseware w : s.coursewares)
			if (w.curriculum.equals(c.id))
				wares.add(row("ID", w.id, "OldFileName", w.old, "NewFileName", w.file,
						"SaveFileURL", base + "/files/courseware/" + w.file, "click", String.valueOf(w.click)));
		return row("CourseInfo", info, "CourseWareList", wares);
	}

	private Object videoInfo() throws Fail {
		Curriculum c = needCourse(p("courseno"));
		User u = me();
		Lecturer l = lecturer(c);
		Series se = c.series == null ? null : s.series(c.series);
		Rating mine = u == null ? null : s.rating(u, c);
		List<Object> info = new ArrayList<Object>();
		info.add(row("CurriculumID", c.id, "CurriculumName", c.name, "ViewDioUrl", videoUrl(c), "Score", courseScore(c),
				"Catagories", c.category, "CurriculumSummary", c.summary, "LecturerID", l.id, "LecturerName", l.name,
				"CourseID", se == null ? "" : se.id, "CourseName", se == null ? "" : se.name, "PhotoPath", coursePhoto(c),
				"ScoreStatus", mine != null ? "2" : "1", "CollectionStatus", u != null && s.collection(u, c) != null ? "1" : "0",
				"ScoreID", mine == null ? "" : mine.id, "Comment", mine == null ? "" : mine.comment,
				"MyScore", mine == null ? "" : score(mine.score()), "CommentUserPhoto", u == null ? "" : userPhoto(u),
				"ModifyCommentsStatus", "0", "Clicks", String.valueOf(c.clicks)));
		return row("ViedioInfo", info);
	}

	private Object gradeItems() {
		List<Object> rows = new ArrayList<Object>();
		for (GradeItem g : s.gradeItems)
			rows.add(row("ID", g.id, "ItemName", g.name, "GradeItemTypeID", g.typeId, "ItemTypeName", g.typeName));
		return row("GradeItemList", rows);
	}

	private Object comments() throws Fail {
		Curriculum c = needCourse(p("courseno"));
		List<Rating> all = new ArrayList<Rating>();
		for (Rating r : s.ratings)
			if (r.curriculum.equals(c.id))
				all.add(r);
		Collections.sort(all, new Comparator<Rating>() {
			public int compare(Rating a, Rating b) {
				int d = b.at.compareTo(a.at);
				return d != 0 ? d : s.ratings.indexOf(b) - s.ratings.indexOf(a);
			}
		});
		int index = pageIndex();
		List<Rating> pg = page(all, index);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < pg.size(); i++) {
			Rating r = pg.get(i);
			User w = s.user(r.user);
			int n = 0;
			for (Reply rp : s.replies)
				if (rp.rating.equals(r.id))
					n++;
			rows.add(row("RowID", String.valueOf(index * PAGE + i + 1), "ScoreID", r.id, "Score", score(r.score()),
					"Comment", r.comment, "IsAnonymous", r.anonymous ? "1" : "0",
					"PhotoPath", r.anonymous ? base + "/files/pic/anonymous.png" : userPhoto(w),
					"SignStatus", s.signIn(w, c) != null ? "1" : "0", "Replys", String.valueOf(n),
					"ScoreUser", r.anonymous ? "匿名用户" : w.name, "AType", "1", "AId", r.anonymous ? "" : w.account));
		}
		return row("TotalCount", String.valueOf(all.size()), "DetailInfo", rows);
	}

	private Object clickUp() throws Fail {
		Courseware w = s.courseware(p("coursewareid"));
		if (w == null)
			throw new Fail("课件不存在");
		w.click++;
		return null;
	}

	private Object apply() throws Fail {
		User u = needMe();
		Curriculum c = needCourse(p("courseno"));
		if (!c.type.equals("1"))
			throw new Fail("视频课程无需报名");
		if (s.application(u, c) != null)
			throw new Fail("您已报名该课程");
		if (!c.open)
			throw new Fail("该课程未开放报名");
		if (!new Date().before(c.beginAt))
			throw new Fail("课程已开始，不能报名");
		Application a = new Application();
		a.user = u.account;
		a.curriculum = c.id;
		a.status = c.audit ? "0" : "2";
		s.applications.add(a);
		return null;
	}

	private Object applyCancel() throws Fail {
		User u = needMe();
		Curriculum c = needCourse(p("courseno"));
		Application a = s.application(u, c);
		if (a == null)
			throw new Fail("您未报名该课程");
		if (s.signIn(u, c) != null)
			throw new Fail("您已签到，不能取消报名");
		if (!new Date().before(c.beginAt))
			throw new Fail("课程已开始，不能取消报名");
		s.applications.remove(a);
		return null;
	}

	/** collectionstatus is the current state: "1" removes the collection, anything else adds it. */
	private Object collect() throws Fail {
		User u = needMe();
		Curriculum c = needCourse(p("courseid"));
		Store.Collection have = s.collection(u, c);
		if (p("collectionstatus").equals("1")) {
			if (have != null)
				s.collections.remove(have);
		} else if (have == null) {
			Store.Collection n = new Store.Collection();
			n.user = u.account;
			n.curriculum = c.id;
			s.collections.add(n);
		}
		return null;
	}

	/** Stores a rating (Comment.aspx). grades: grade item id -> 1..5, one per item. */
	Rating rate(User u, Curriculum c, Map<String, Double> grades, String comment, boolean anonymous) throws Fail {
		if (s.rating(u, c) != null)
			throw new Fail("您已评价过该课程");
		for (GradeItem g : s.gradeItems) {
			Double v = grades.get(g.id);
			if (v == null || v < 1 || v > 5)
				throw new Fail("请为每一项评分（1-5）");
		}
		if (comment.length() > 200)
			throw new Fail("评论不能超过200字");
		int next = 1;
		for (Rating r : s.ratings)
			next = Math.max(next, Integer.parseInt(r.id) + 1);
		Rating r = new Rating();
		r.id = String.valueOf(next);
		r.user = u.account;
		r.curriculum = c.id;
		r.grades = new LinkedHashMap<String, Double>(grades);
		r.comment = comment;
		r.anonymous = anonymous;
		r.at = new Date();
		s.ratings.add(r);
		return r;
	}

	// ---- series, replies ----

	private Object seriesInfo() throws Fail {
		Series se = s.series(p("seriesid"));
		if (se == null)
			throw new Fail("系列课程不存在");
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (se.id.equals(c.series))
				cs.add(c);
		Collections.sort(cs, byDate(false));
		List<Object> rows = new ArrayList<Object>();
		if (p("type").equals("1")) {
			for (Curriculum c : cs)
				rows.add(row("CurriculumID", c.id, "CurriculumName", c.name, "CurriculumEnglishName", c.english, "CurriculumType", c.type));
			return row("CourseInfo", rows);
		}
		double hours = 0;
		List<Double> scores = new ArrayList<Double>();
		for (Curriculum c : cs) {
			hours += lesson(c);
			Double m = mean(ratingScores(c));
			if (m != null)
				scores.add(m);
		}
		String date = cs.isEmpty() ? "" : fmt("yyyy-MM-dd", cs.get(0).beginAt) + " 至 " + fmt("yyyy-MM-dd", cs.get(cs.size() - 1).beginAt);
		rows.add(row("CourseID", se.id, "CourseNo", se.no, "CourseName", se.name, "CourseEnglishName", se.english,
				"Lesson", hours == Math.floor(hours) ? String.valueOf((long) hours) : String.valueOf(hours),
				"Score", score(s.courseScoreFormat, mean(scores)), "CourseSummary", se.summary, "SeriesDate", date));
		return row("CourseSeriesInfo", rows);
	}

	private String[] author(User w) {
		Lecturer l = s.lecturerOf(w.account);
		return l != null ? new String[] { "0", l.id } : new String[] { "1", w.account };
	}

	private Object replies() throws Fail {
		Rating r = s.rating(p("scoreid"));
		if (r == null)
			throw new Fail("评论不存在");
		List<Object> rows = new ArrayList<Object>();
		for (Reply rp : s.replies) {
			if (!rp.rating.equals(r.id))
				continue;
			User w = s.user(rp.user);
			String[] a = author(w);
			rows.add(row("ScoreID", r.id, "Comment", rp.comment, "CommentDate", fmt("yyyy-MM-dd HH:mm", rp.at),
					"CommentUser", w.name, "AType", a[0], "AId", a[1]));
		}
		return row("AttacheComments", rows);
	}

	/** addMoreComment: the app reads only the HTTP status, so BackendServer answers a Fail with 400. */
	private Object addReply() throws Fail {
		Rating r = s.rating(p("ScoreID"));
		User w = s.user(p("CommentUser"));
		if (r == null || w == null)
			throw new Fail(r == null ? "评论不存在" : "用户不存在");
		if (p("Comment").isEmpty())
			throw new Fail("回复内容不能为空");
		Reply rp = new Reply();
		rp.rating = r.id;
		rp.user = w.account;
		rp.comment = p("Comment");
		rp.at = new Date();
		s.replies.add(rp);
		return null;
	}

	// ---- members ----

	private Object lecturerInfo() throws Fail {
		Lecturer l = s.lecturer(p("lecturerid"));
		if (l == null)
			throw new Fail("讲师不存在");
		User lu = l.user == null ? null : s.user(l.user);
		List<Object> rows = new ArrayList<Object>();
		rows.add(row("LecturerID", l.id, "LecturerNo", l.no, "LecturerName", l.name, "Position", l.position,
				"Company", sname(l.company), "PhotoPath", lecturerPhoto(l), "LecturerSummary", l.summary,
				"Score", lecturerScore(l), "LearnScore", lu == null ? "" : score(learnScore(lu, null, null)),
				"ScoreUser", lu == null ? "" : lu.account, "CourseScore", lu == null ? "" : givenScore(lu)));
		return row("LecturerInfo", rows);
	}

	private Object memberInfo() throws Fail {
		User m = s.user(p("scoreuser"));
		if (m == null)
			throw new Fail("用户不存在");
		Lecturer l = s.lecturerOf(m.account);
		List<Object> rows = new ArrayList<Object>();
		rows.add(row("Learner", m.name, "Company", sname(m.company), "LearnScore", score(learnScore(m, null, null)),
				"PhotoPath", userPhoto(m), "LecturerID", l == null ? "" : l.id, "Score", l == null ? "" : lecturerScore(l),
				"LecturerName", l == null ? "" : l.name, "CourseScore", givenScore(m), "LecturerSummary", m.summary));
		return row("LecturerInfo", rows);
	}

	/** Curricula grouped by name (and lecturer), in date order of their first session. */
	private List<List<Curriculum>> groups(List<Curriculum> cs) {
		Collections.sort(cs, byDate(false));
		Map<String, List<Curriculum>> g = new LinkedHashMap<String, List<Curriculum>>();
		for (Curriculum c : cs) {
			String k = c.name + "\n" + c.lecturer;
			if (!g.containsKey(k))
				g.put(k, new ArrayList<Curriculum>());
			g.get(k).add(c);
		}
		return new ArrayList<List<Curriculum>>(g.values());
	}

	private Object coursesOfLecturer() throws Fail {
		String id = p("lecturerid");
		List<Object> rows = new ArrayList<Object>();
		if (id.isEmpty())
			return rows;
		Lecturer l = s.lecturer(id);
		if (l == null)
			throw new Fail("讲师不存在");
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.lecturer.equals(l.id))
				cs.add(c);
		for (List<Curriculum> g : groups(cs)) {
			Curriculum c = g.get(0);
			rows.add(row("CurriculumName", c.name, "Score", groupScore(g), "CurriculumSummary", c.summary,
					"Company", sname(l.company), "CurriculumType", c.type, "LecturerName", l.name, "PhotoPath", lecturerPhoto(l),
					"Count", String.valueOf(g.size()), "CurriculumID", c.id));
		}
		return rows;
	}

	/** Curricula the member took part in: approved sign-up, sign-in or rating. */
	private Object coursesOfMember() throws Fail {
		String acc = p("scoreuser");
		List<Object> rows = new ArrayList<Object>();
		if (acc.isEmpty())
			return rows;
		User m = s.user(acc);
		if (m == null)
			throw new Fail("用户不存在");
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (approved(s.application(m, c)) || s.signIn(m, c) != null || s.rating(m, c) != null)
				cs.add(c);
		for (List<Curriculum> g : groups(cs)) {
			Curriculum c = g.get(0);
			Lecturer l = lecturer(c);
			rows.add(row("CurriculumName", c.name, "Score", groupScore(g), "CurriculumSummary", c.summary,
					"LecturerName", l.name, "LecturerId", l.id, "Company", sname(l.company),
					"PhotoPath", l.id.isEmpty() ? "" : lecturerPhoto(l), "Count", String.valueOf(g.size()),
					"CurriculumID", c.id, "CurriculumType", c.type));
		}
		return rows;
	}

	/** getCourseDetailOfLecturer / getCourseDetailOfStudents: the sessions of one name and lecturer. */
	private Object sessions() {
		String name = p("coursename");
		String lid = p("lecturerid");
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.name.equals(name) && c.lecturer.equals(lid))
				cs.add(c);
		Collections.sort(cs, byDate(false));
		List<Object> rows = new ArrayList<Object>();
		for (Curriculum c : cs)
			rows.add(row("CurriculumID", c.id, "CurriculumName", c.name,
					"CurriculumDate", fmt("yyyy/MM/dd", c.beginAt) + "|" + fmt("HH:mm", c.beginAt) + "-" + fmt("HH:mm", c.endAt),
					"Score", courseScore(c), "CurriculumPlace", c.place, "Organise_Name", orgName(c), "CurriculumType", c.type));
		return row("CourseDetaiLInfo", rows);
	}

	// ---- my courses ----

	private String myStatus(User u, Curriculum c) {
		Application a = s.application(u, c);
		if (a == null)
			return "";
		if (!approved(a))
			return a.status;
		return s.signIn(u, c) != null && s.rating(u, c) == null ? "3" : "2";
	}

	private Object myCourses(boolean collected) throws Fail {
		User u = needMe();
		String cond = p("condition");
		if (cond.equals("null"))
			cond = "";
		List<Curriculum> all = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula) {
			boolean mine = collected ? s.collection(u, c) != null : s.application(u, c) != null;
			if (mine && c.name.toLowerCase(Locale.ROOT).contains(cond.toLowerCase(Locale.ROOT)))
				all.add(c);
		}
		Collections.sort(all, byDate(true));
		int index = pageIndex();
		List<Curriculum> pg = page(all, index);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < pg.size(); i++) {
			Curriculum c = pg.get(i);
			rows.add(row("RowID", String.valueOf(index * PAGE + i + 1), "CurriculumID", c.id,
					"CurriculumBeginDate", fmt("yyyy/MM/dd", c.beginAt), "CurriculumName", c.name, "CurriculumType", c.type,
					"CurriculumPlace", c.place, "LecturerName", lecturer(c).name, "Status", myStatus(u, c), "Lesson", c.lesson));
		}
		return row("TotalCount", String.valueOf(all.size()), "DetailInfo", rows);
	}

	// ---- rankings: ratings of curricula held in the last `date` months, within orgpy ----

	/** Rating scores by course id, lecturer id or company code ("course", "lecturer", "company"). */
	private Map<String, List<Double>> rated(String kind) {
		Date from = since(), now = new Date();
		Map<String, List<Double>> m = new LinkedHashMap<String, List<Double>>();
		for (Rating r : s.ratings) {
			Curriculum c = s.curriculum(r.curriculum);
			if (!inOrg(c.company) || !inWindow(c, from, now))
				continue;
			String k = kind.equals("course") ? c.id : kind.equals("lecturer") ? c.lecturer : c.company;
			if (!m.containsKey(k))
				m.put(k, new ArrayList<Double>());
			m.get(k).add(r.score());
		}
		return m;
	}

	private Object rankCourses() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> value = new IdentityHashMap<Map<String, Object>, Double>();
		for (Map.Entry<String, List<Double>> e : rated("course").entrySet()) {
			Curriculum c = s.curriculum(e.getKey());
			Lecturer l = lecturer(c);
			Double v = mean(e.getValue());
			Map<String, Object> r = row("CurriculumID", c.id, "CurriculumName", c.name, "LecturerName", l.name,
					"Company", sname(l.company), "Score", score(v));
			value.put(r, v);
			rows.add(r);
		}
		return ranking(rows, value, "CurriculumID");
	}

	private Object rankLecturers() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> value = new IdentityHashMap<Map<String, Object>, Double>();
		for (Map.Entry<String, List<Double>> e : rated("lecturer").entrySet()) {
			Lecturer l = s.lecturer(e.getKey());
			if (l == null)
				continue;
			Double v = mean(e.getValue());
			Map<String, Object> r = row("LecturerID", l.id, "LecturerName", l.name, "Company", sname(l.company),
					"Score", score(v), "PhotoPath", lecturerPhoto(l));
			value.put(r, v);
			rows.add(r);
		}
		return ranking(rows, value, "LecturerID");
	}

	private Object rankCompanies() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> value = new IdentityHashMap<Map<String, Object>, Double>();
		for (Map.Entry<String, List<Double>> e : rated("company").entrySet()) {
			Double v = mean(e.getValue());
			Map<String, Object> r = row("Company", sname(e.getKey()), "Score", score(v));
			value.put(r, v);
			rows.add(r);
		}
		return ranking(rows, value, "Company");
	}

	/** Members of the org by 学分 (hours signed in) over the window; members with none are left out. */
	private Object rankMembers() {
		Date from = since(), now = new Date();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> value = new IdentityHashMap<Map<String, Object>, Double>();
		for (User u : s.users) {
			if (!inOrg(u.company))
				continue;
			double v = learnScore(u, from, now);
			if (v <= 0)
				continue;
			Map<String, Object> r = row("Name", u.name, "Company", sname(u.company), "Score", score(v),
					"ScoreUser", u.account, "PhotoPath", userPhoto(u));
			value.put(r, v);
			rows.add(r);
		}
		return ranking(rows, value, "ScoreUser");
	}

	// ---- reminders ----

	/** The user's approved face-to-face sessions starting today, from this minute to RemindHour hours ahead. */
	private Object remind() throws Fail {
		User u = needMe();
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		int hours;
		try {
			hours = Integer.parseInt(s.remindHour);
		} catch (NumberFormatException e) {
			hours = 2;
		}
		Date until = new Date(now.getTimeInMillis() + hours * 3600000L);
		String today = fmt("yyyy/MM/dd", now.getTime());
		List<Curriculum> cs = new ArrayList<Curriculum>();
		for (Curriculum c : s.curricula)
			if (c.type.equals("1") && approved(s.application(u, c)) && fmt("yyyy/MM/dd", c.beginAt).equals(today)
					&& !c.beginAt.before(now.getTime()) && !c.beginAt.after(until))
				cs.add(c);
		Collections.sort(cs, byDate(false));
		List<Object> rows = new ArrayList<Object>();
		for (Curriculum c : cs)
			rows.add(row("CurriculumID", c.id, "CurriculumName", c.name, "CurriculumBeginDate", fmt("yyyy/MM/dd HH:mm", c.beginAt),
					"CurriculumEndDate", fmt("yyyy/MM/dd HH:mm", c.endAt)));
		return row("RemindHour", s.remindHour, "DetailInfo", rows);
	}
}

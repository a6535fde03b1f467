// Stand-in for the app's backend (VMTService.ashx): the data it keeps, seeded from stubs/server/seed.json, changed by the requests.
package com.aldemex.course.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Everything the server knows. Seed dates are day offsets from the day the server starts; a time is
 * "HH:mm" or "now+N"/"now-N" (minutes from the start, kept inside that day). Public so tests can read
 * the seeded accounts, ids and sign-in codes.
 */
public class Store {

	public static class Company {
		public String code, name, sname, ctype; // ctype 0 地产, 1 物业

		public String py() {
			return code.substring(0, 1).toUpperCase();
		}
	}

	public static class User {
		public String account, password, name, company, title, department, mail, phone, manager, summary;
		public String token; // what the sign-on app hands over for this user; none: no single sign-on
		public String loginDate = "";
	}

	public static class Lecturer {
		public String id, no, name, position, company, user, summary;
	}

	public static class Series {
		public String id, no, name, english, summary, qrcode, digital;
	}

	public static class Curriculum {
		public String id, name, english, type, series, lecturer, company, place, lesson, summary, manager, audience, category, qrcode, digital;
		public int day;
		public String begin, end;
		public boolean featured, open, audit;
		public int clicks;
		public transient Date beginAt, endAt;
	}

	public static class Courseware {
		public String id, curriculum, old, file;
		public int click;
	}

	public static class Video {
		public String id, title, intro, content, lecturer;
		public int day;
	}

	public static class GradeItem {
		public String id, name, typeId, typeName;
	}

	public static class Version {
		public String name, desc, file;
		public int day;
	}

	/** 报名: status 0 待审核, 1 未过审, 2 已过审 ("3" 待评分 is derived). */
	public static class Application {
		public String user, curriculum, status;
	}

	/** 签到: way "digital", "qrcode" or "seed". */
	public static class SignIn {
		public String user, curriculum, way;
		public transient Date at;
	}

	public static class Rating {
		public String id, user, curriculum, comment;
		public boolean anonymous;
		public Map<String, Double> grades; // grade item id -> 1..5
		public transient Date at;

		public double score() {
			double sum = 0;
			for (Double g : grades.values())
				sum += g;
			return grades.isEmpty() ? 0 : sum / grades.size();
		}
	}

	public static class Reply {
		public String rating, user, comment;
		public transient Date at;
	}

	public static class Collection {
		public String user, curriculum;
	}

	public String remindHour;
	/** How a course's mean score (course rows, lecturer and series means) is written; "%.1f" gives "4.5". */
	public String courseScoreFormat = "%.2f";
	public Version version;
	public List<GradeItem> gradeItems = new ArrayList<GradeItem>();
	public List<Company> companies = new ArrayList<Company>();
	public List<User> users = new ArrayList<User>();
	public List<Lecturer> lecturers = new ArrayList<Lecturer>();
	public List<Series> series = new ArrayList<Series>();
	public List<Curriculum> curricula = new ArrayList<Curriculum>();
	public List<Courseware> coursewares = new ArrayList<Courseware>();
	public List<Video> videos = new ArrayList<Video>();
	public List<Application> applications = new ArrayList<Application>();
	public List<SignIn> signins = new ArrayList<SignIn>();
	public List<Rating> ratings = new ArrayList<Rating>();
	public List<Reply> replies = new ArrayList<Reply>();
	public List<Collection> collections = new ArrayList<Collection>();

	/** The moment the seed was loaded; seed dates are relative to it. */
	public transient Date started;

	public static Store load(Path seed) throws IOException {
		Store s;
		try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, Store.class);
		}
		s.started = new Date();
		for (Curriculum c : s.curricula) {
			c.beginAt = s.at(c.day, c.begin);
			c.endAt = s.at(c.day, c.end);
		}
		for (SignIn si : s.signins)
			si.at = s.curriculum(si.curriculum).beginAt;
		for (Rating r : s.ratings)
			r.at = s.curriculum(r.curriculum).endAt;
		for (Reply r : s.replies)
			r.at = new Date(s.rating(r.rating).at.getTime() + 3600000L * (1 + s.replies.indexOf(r)));
		return s;
	}

	/** Day offset plus "HH:mm" or "now±N" minutes, kept inside that day. */
	public Date at(int day, String time) {
		Calendar c = Calendar.getInstance();
		c.setTime(started);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, day);
		if (time.startsWith("now")) {
			Calendar t = (Calendar) c.clone();
			t.add(Calendar.MINUTE, Integer.parseInt(time.substring(3).replace("+", "")));
			Calendar lo = (Calendar) c.clone();
			lo.set(Calendar.HOUR_OF_DAY, 0);
			lo.set(Calendar.MINUTE, 0);
			Calendar hi = (Calendar) lo.clone();
			hi.set(Calendar.HOUR_OF_DAY, 23);
			hi.set(Calendar.MINUTE, 59);
			return t.before(lo) ? lo.getTime() : t.after(hi) ? hi.getTime() : t.getTime();
		}
		String[] hm = time.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		return c.getTime();
	}

	public Date day(int day) {
		return at(day, "00:00");
	}

	public User user(String account) {
		for (User u : users)
			if (u.account.equalsIgnoreCase(account == null ? "" : account.trim()))
				return u;
		return null;
	}

	public Company company(String code) {
		for (Company c : companies)
			if (c.code.equalsIgnoreCase(code))
				return c;
		return null;
	}

	public Lecturer lecturer(String id) {
		for (Lecturer l : lecturers)
			if (l.id.equals(id))
				return l;
		return null;
	}

	/** The lecturer record of a user account, or null. */
	public Lecturer lecturerOf(String account) {
		for (Lecturer l : lecturers)
			if (l.user != null && l.user.equalsIgnoreCase(account))
				return l;
		return null;
	}

	public Series series(String id) {
		for (Series s : series)
			if (s.id.equals(id))
				return s;
		return null;
	}

	public Curriculum curriculum(String id) {
		for (Curriculum c : curricula)
			if (c.id.equals(id))
				return c;
		return null;
	}

	public Courseware courseware(String id) {
		for (Courseware w : coursewares)
			if (w.id.equals(id))
				return w;
		return null;
	}

	public Rating rating(String id) {
		for (Rating r : ratings)
			if (r.id.equals(id))
				return r;
		return null;
	}

	public Rating rating(User u, Curriculum c) {
		for (Rating r : ratings)
			if (r.user.equalsIgnoreCase(u.account) && r.curriculum.equals(c.id))
				return r;
		return null;
	}

	public Application application(User u, Curriculum c) {
		for (Application a : applications)
			if (a.user.equalsIgnoreCase(u.account) && a.curriculum.equals(c.id))
				return a;
		return null;
	}

	public SignIn signIn(User u, Curriculum c) {
		for (SignIn s : signins)
			if (s.user.equalsIgnoreCase(u.account) && s.curriculum.equals(c.id))
				return s;
		return null;
	}

	public Collection collection(User u, Curriculum c) {
		for (Collection s : collections)
			if (s.user.equalsIgnoreCase(u.account) && s.curriculum.equals(c.id))
				return s;
		return null;
	}
}

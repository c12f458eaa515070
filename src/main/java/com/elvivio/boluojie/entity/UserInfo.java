/*
 * Holds the full profile of one user as a mutable bean: personal fields, balances, counters,
 * nested objects and a session token. Most nested objects are built at field initialisation, so
 * their getters return non-null unless a setter stores null; live, most_dealing and area start
 * null. Beyond plain accessors, the class derives a display id and a gender label, reads and
 * decrements counts in a bag list by id, and tests login() from token and uid. Two nested classes,
 * ExchangeAccount and KnapsackItem, hold the exchange account and the bag entries.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

public class UserInfo extends Entity {

	private int age;
	/**
	 * authenticate and certification are two separate AuthenticateInfo instances, each created at
	 * construction, so changing one does not touch the other.
	 */
	private AuthenticateInfo authenticate = new AuthenticateInfo();
	private String avatar_original;
	private String avatar;
	private String bday;
	private String body;
	private int cars;
	private String city;
	private String company;
	private int complete;
	/**
	 * credits, free_gold, free_keys, gold, keys, sum_credits and sum_gold are longs, while the fan
	 * and follow counts are ints.
	 */
	private long credits;
	private String distance;
	/**
	 * exchange and family are built at construction, so getExchange().getName() does not throw on
	 * a fresh object.
	 */
	private ExchangeAccount exchange = new ExchangeAccount();
	private UserFamilyInfo family = new UserFamilyInfo();
	/**
	 * follow_status is an int, and the boolean follow field is kept separately; neither setter
	 * updates the other.
	 */
	private int follow_status;
	private long free_gold;
	private long free_keys;
	private int gender;
	private long gold;
	private UserGradeInfo grade = new UserGradeInfo();
	private GroupRoleInfo group_role = new GroupRoleInfo();
	private String haunt;
	private int height;
	private String hobby;
	private IcoInfo ico = new IcoInfo();
	private String income;
	private String jid;
	private String job;
	private Judge judge = new Judge();
	private long keys;
	private String lastvisit2;
	/**
	 * live starts null, unlike most nested objects here, so code reading it must check for null
	 * first.
	 */
	private LiveForUserInfo live;
	private String marriage;
	private String messageIcon;
	/**
	 * most_dealing nests another UserInfo and starts null, so a chain of these objects is only as
	 * deep as the data set into it.
	 */
	private UserInfo most_dealing;
	private String nickname;
	private String province;
	private Reward reward = new Reward();
	/**
	 * rmb is a double, the only fractional amount in this class.
	 */
	private double rmb;
	private int role_id;
	private String school;
	private MessageSetting setting = new MessageSetting();
	private String sign;
	private long sum_credits;
	private int sum_fans;
	private int sum_follow;
	private long sum_gold;
	private UserTask task = new UserTask();
	private int uid;
	private String username;
	private String vip_off;
	private int weight;
	private boolean follow;
	/**
	 * area starts null, unlike the nested objects created at their fields.
	 */
	private AreaInfo area;
	private String constellation;
	private String parent_uid;
	private String token;
	private AuthenticateInfo certification = new AuthenticateInfo();
	private String netease_token;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public AuthenticateInfo getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(AuthenticateInfo authenticate) {
		this.authenticate = authenticate;
	}

	public String getAvatar_original() {
		return avatar_original;
	}

	public void setAvatar_original(String avatar_original) {
		this.avatar_original = avatar_original;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBday() {
		return bday;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getCars() {
		return cars;
	}

	public void setCars(int cars) {
		this.cars = cars;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getCredits() {
		return credits;
	}

	public void setCredits(long credits) {
		this.credits = credits;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ExchangeAccount getExchange() {
		return exchange;
	}

	public void setExchange(ExchangeAccount exchange) {
		this.exchange = exchange;
	}

	public UserFamilyInfo getFamily() {
		return family;
	}

	public void setFamily(UserFamilyInfo family) {
		this.family = family;
	}

	public int getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(int follow_status) {
		this.follow_status = follow_status;
	}

	public long getFree_gold() {
		return free_gold;
	}

	public void setFree_gold(long free_gold) {
		this.free_gold = free_gold;
	}

	public long getFree_keys() {
		return free_keys;
	}

	public void setFree_keys(long free_keys) {
		this.free_keys = free_keys;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getGold() {
		return gold;
	}

	public void setGold(long gold) {
		this.gold = gold;
	}

	public UserGradeInfo getGrade() {
		return grade;
	}

	public void setGrade(UserGradeInfo grade) {
		this.grade = grade;
	}

	public GroupRoleInfo getGroup_role() {
		return group_role;
	}

	public void setGroup_role(GroupRoleInfo group_role) {
		this.group_role = group_role;
	}

	public String getHaunt() {
		return haunt;
	}

	public void setHaunt(String haunt) {
		this.haunt = haunt;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public IcoInfo getIco() {
		return ico;
	}

	public void setIco(IcoInfo ico) {
		this.ico = ico;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public Judge getJudge() {
		return judge;
	}

	public void setJudge(Judge judge) {
		this.judge = judge;
	}

	public long getKeys() {
		return keys;
	}

	public void setKeys(long keys) {
		this.keys = keys;
	}

	public String getLastvisit2() {
		return lastvisit2;
	}

	public void setLastvisit2(String lastvisit2) {
		this.lastvisit2 = lastvisit2;
	}

	public LiveForUserInfo getLive() {
		return live;
	}

	public void setLive(LiveForUserInfo live) {
		this.live = live;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getMessageIcon() {
		return messageIcon;
	}

	public void setMessageIcon(String messageIcon) {
		this.messageIcon = messageIcon;
	}

	public UserInfo getMost_dealing() {
		return most_dealing;
	}

	public void setMost_dealing(UserInfo most_dealing) {
		this.most_dealing = most_dealing;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public Reward getReward() {
		return reward;
	}

	public void setReward(Reward reward) {
		this.reward = reward;
	}

	public double getRmb() {
		return rmb;
	}

	public void setRmb(double rmb) {
		this.rmb = rmb;
	}

	public int getRole_id() {
		return role_id;
	}

	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public MessageSetting getSetting() {
		return setting;
	}

	public void setSetting(MessageSetting setting) {
		this.setting = setting;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getSum_credits() {
		return sum_credits;
	}

	public void setSum_credits(long sum_credits) {
		this.sum_credits = sum_credits;
	}

	public int getSum_fans() {
		return sum_fans;
	}

	public void setSum_fans(int sum_fans) {
		this.sum_fans = sum_fans;
	}

	public int getSum_follow() {
		return sum_follow;
	}

	public void setSum_follow(int sum_follow) {
		this.sum_follow = sum_follow;
	}

	public long getSum_gold() {
		return sum_gold;
	}

	public void setSum_gold(long sum_gold) {
		this.sum_gold = sum_gold;
	}

	public UserTask getTask() {
		return task;
	}

	public void setTask(UserTask task) {
		this.task = task;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVip_off() {
		return vip_off;
	}

	public void setVip_off(String vip_off) {
		this.vip_off = vip_off;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public AreaInfo getArea() {
		return area;
	}

	public void setArea(AreaInfo area) {
		this.area = area;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getParent_uid() {
		return parent_uid;
	}

	public void setParent_uid(String parent_uid) {
		this.parent_uid = parent_uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public AuthenticateInfo getCertification() {
		return certification;
	}

	public void setCertification(AuthenticateInfo certification) {
		this.certification = certification;
	}

	public String getNetease_token() {
		return netease_token;
	}

	public void setNetease_token(String netease_token) {
		this.netease_token = netease_token;
	}

	/**
	 * The number shown as the user's id: uidOrX when the server sends one, else uid.
	 */
	private int uidOrX;
	/**
	 * Gender as text; when the server sends none it follows gender (1 男, 2 女).
	 */
	private String genderText;
	/**
	 * Bag items (free uses, e.g. 1 room danmu, 2 all-area danmu) by tool id.
	 */
	private ArrayList<KnapsackItem> knapsack = new ArrayList<KnapsackItem>();

	public int getUidOrX() {
		// A uidOrX of 0 counts as absent. With uidOrX 0 and uid 1234 this returns 1234; with
		// uidOrX 88 it returns 88 whatever uid holds.
		return uidOrX != 0 ? uidOrX : uid;
	}

	public void setUidOrX(int uidOrX) {
		this.uidOrX = uidOrX;
	}

	public String getGenderText() {
		// A null or empty genderText falls through to gender. For example, genderText "" with
		// gender 2 returns 女, while gender 0 or 3 returns the empty string.
		if (genderText != null && genderText.length() > 0) {
			return genderText;
		}
		return gender == 1 ? "男" : gender == 2 ? "女" : "";
	}

	public void setGenderText(String genderText) {
		this.genderText = genderText;
	}

	public ArrayList<KnapsackItem> getKnapsack() {
		// Returns the stored list itself, so changes a caller makes to it change this user's bag.
		return knapsack;
	}

	public void setKnapsack(ArrayList<KnapsackItem> knapsack) {
		// Stores the given list as is. A null is accepted, and the two bag methods then treat the
		// bag as empty.
		this.knapsack = knapsack;
	}

	/**
	 * How many of bag item id the user still has; 0 when none.
	 */
	public int getKnapsackNumber(int id) {
		// The null check covers a list replaced by setKnapsack(null), and null entries are skipped
		// as well.
		if (knapsack != null) {
			for (KnapsackItem item : knapsack) {
				if (item != null && item.getId() == id) {
					// The first entry with a matching id wins, and its number is returned as
					// stored, even 0. With two entries for id 5 holding 2 and 4, this returns 2.
					return item.getNumber();
				}
			}
		}
		return 0;
	}

	/**
	 * Spends one of bag item id, if any is left.
	 */
	public void useKnapsack(int id) {
		// A null list, an unknown id or no matching entry with a positive count leaves everything
		// unchanged without any signal.
		if (knapsack != null) {
			for (KnapsackItem item : knapsack) {
				// Only an entry with a positive number is decremented, so this method never takes
				// a count below zero. A matching entry at 0 is passed over: with entries [5:0,
				// 5:3], getKnapsackNumber(5) gives 0, but useKnapsack(5) lowers the second entry
				// to 2.
				if (item != null && item.getId() == id && item.getNumber() > 0) {
					item.setNumber(item.getNumber() - 1);
					// Returning here spends exactly one item per call, even when several entries
					// match.
					return;
				}
			}
		}
	}

	/**
	 * True when this object already holds a signed-in user (a token and a uid).
	 */
	public boolean login() {
		// All three checks are needed: a null or empty token, or a uid of 0, each gives false. For
		// example, token "abc" with uid 0 is not signed in.
		return token != null && token.length() > 0 && uid != 0;
	}

	/**
	 * Holds an alipay account string and a name. UserInfo creates one at field initialisation for
	 * its exchange field.
	 */
	public static class ExchangeAccount extends Entity {
		private String alipay;
		private String name;

		public String getAlipay() {
			return alipay;
		}

		public void setAlipay(String alipay) {
			this.alipay = alipay;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * One bag entry: an id and a count that useKnapsack lowers by one per call while the count is
	 * above zero.
	 */
	public static class KnapsackItem extends Entity {
		private int id;
		private int number;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			// Stores any int, including negatives; only useKnapsack keeps its own decrements from
			// going below zero.
			this.number = number;
		}
	}

}

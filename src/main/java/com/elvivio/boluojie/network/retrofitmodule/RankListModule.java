/*
 * Models one ranking response from the keys tag, last_list, list and my_rank over BaseModule, with
 * three nested static classes giving those parts their shapes. Taginfo adds one computed check,
 * containKeyFollow, which maps a zero-based list position onto the one-based numbers in
 * akey_follow. The rows in list and last_list use the nested RankInfo, so a row from this module
 * cannot be passed where the entity RankInfo is expected. All other members only store and return
 * what Gson reads.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.UserGradeInfo;

import java.util.List;

/**
 * 排行榜
 */
public class RankListModule extends BaseModule {

    /**
     * Null when the key is absent, so tag must be checked before calling containKeyFollow on it.
     */
    private Taginfo tag;
    /**
     * last_list and list hold the same nested RankInfo row type but are filled independently, so
     * either may be null or empty on its own.
     */
    private List<RankInfo> last_list;
    private List<RankInfo> list;
    /**
     * Holds only rank_number and a text; it is null when my_rank is missing from the response.
     */
    private MyRank my_rank;

    public Taginfo getTag() {
        return tag;
    }

    public void setTag(Taginfo tag) {
        this.tag = tag;
    }

    public List<RankInfo> getLast_list() {
        return last_list;
    }

    public void setLast_list(List<RankInfo> last_list) {
        this.last_list = last_list;
    }

    public List<RankInfo> getList() {
        return list;
    }

    public void setList(List<RankInfo> list) {
        this.list = list;
    }

    public MyRank getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(MyRank my_rank) {
        this.my_rank = my_rank;
    }

    /**
     * Describes a ranking board. Every field is a plain stored value except akey_follow, which
     * containKeyFollow searches.
     */
    public static class Taginfo {

        /**
         * One-based numbers, because containKeyFollow compares them against pos + 1; the array
         * stays null when the key is absent.
         */
        private int[] akey_follow;
        private int id;
        private String name;
        private String last_rank_name;
        private String type;// day(按日) hour(按小时)
        /**
         * A primitive int, so 0 is both a sent value and the default for a missing key.
         */
        private int number;// 按小时的，页面展示几个小时
        private boolean trend;// false不显示
        private int last_tag_id;
        private String unit;// 明细表单位 非必需 有传就展示

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLast_rank_name() {
            return last_rank_name;
        }

        public void setLast_rank_name(String last_rank_name) {
            this.last_rank_name = last_rank_name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public boolean isTrend() {
            return trend;
        }

        public void setTrend(boolean trend) {
            this.trend = trend;
        }

        public int getLast_tag_id() {
            return last_tag_id;
        }

        public void setLast_tag_id(int last_tag_id) {
            this.last_tag_id = last_tag_id;
        }

        /**
         * Returns the array itself, so changes the caller makes to its elements change what
         * containKeyFollow later finds.
         */
        public int[] getAkey_follow() {
            return akey_follow;
        }

        public void setAkey_follow(int[] akey_follow) {
            this.akey_follow = akey_follow;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        // akey_follow 中的名次从1开始，pos 从0开始
        public boolean containKeyFollow(int pos) {
            // akey_follow must be non-null here, because a for-each over a null array throws
            // NullPointerException instead of returning false.
            int ints[] = akey_follow;
            boolean is_follow = false;
            // A linear scan that stops at the first match. Duplicate numbers change nothing, and
            // an empty array gives false.
            for (int i : ints) {
                // For example, with akey_follow {1, 3}, pos 2 gives 3, which matches, so the
                // result is true; pos 1 gives 2, which matches nothing, so the result is false.
                if (pos + 1 == i) {
                    is_follow = true;
                    break;
                }
            }
            return is_follow;
        }
    }

    /**
     * One row of a ranking list. This nested class is separate from
     * com.elvivio.boluojie.entity.RankInfo used by RankAllModule, and the two are not
     * interchangeable.
     */
    public static class RankInfo {
        private int uid;
        private String avatar;
        private String avatar_original;
        private String nickname;
        /**
         * A primitive int read straight from trend, so 0 also results when the row has no trend
         * key.
         */
        private int trend;// 为0的时候不显示

        /**
         * Reads the grade field declared further down; declaration order makes no difference to
         * Java or to Gson.
         */
        public UserGradeInfo getGrade() {
            return grade;
        }

        public void setGrade(UserGradeInfo grade) {
            this.grade = grade;
        }

        private boolean is_live;
        private boolean is_follow;
        /**
         * A plain int with no unit or meaning attached here; callers decide how to show it.
         */
        private int value;
        private LiveInfo live;
        /**
         * Both RankInfo and MyRank use the key previous_differ_credit_text, and each reads it from
         * its own JSON object.
         */
        private String previous_differ_credit_text;
        /**
         * Starts as an empty UserGradeInfo rather than null when the row is built through its
         * constructor; a response value or setGrade can replace it.
         */
        private UserGradeInfo grade = new UserGradeInfo();

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar_original() {
            return avatar_original;
        }

        public void setAvatar_original(String avatar_original) {
            this.avatar_original = avatar_original;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isIs_live() {
            return is_live;
        }

        public void setIs_live(boolean is_live) {
            this.is_live = is_live;
        }

        public boolean isIs_follow() {
            return is_follow;
        }

        public void setIs_follow(boolean is_follow) {
            this.is_follow = is_follow;
        }

        public int getTrend() {
            return trend;
        }

        public void setTrend(int trend) {
            this.trend = trend;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public LiveInfo getLive() {
            return live;
        }

        public void setLive(LiveInfo live) {
            this.live = live;
        }

        public String getPrevious_differ_credit_text() {
            return previous_differ_credit_text;
        }

        public void setPrevious_differ_credit_text(String previous_differ_credit_text) {
            this.previous_differ_credit_text = previous_differ_credit_text;
        }
    }

    /**
     * Read from my_rank. rank_number is 0 when absent, which cannot be told apart from a sent 0.
     */
    public static class MyRank {

        private int rank_number;
        private String previous_differ_credit_text;

        public int getRank_number() {
            return rank_number;
        }

        public void setRank_number(int rank_number) {
            this.rank_number = rank_number;
        }

        public String getPrevious_differ_credit_text() {
            return previous_differ_credit_text;
        }

        public void setPrevious_differ_credit_text(String previous_differ_credit_text) {
            this.previous_differ_credit_text = previous_differ_credit_text;
        }
    }
}

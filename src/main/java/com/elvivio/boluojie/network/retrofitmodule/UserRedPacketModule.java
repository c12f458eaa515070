package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.Entity;
import java.util.List;

/**
 * Answer of "user/robbed_redpacket": the caller's result and the list of users who robbed it.
 */
public class UserRedPacketModule extends BaseSelfModule {

    private RobbedBean robbed;
    private List<ListBean> list;

    public RobbedBean getRobbed() {
        return robbed;
    }

    public void setRobbed(RobbedBean robbed) {
        this.robbed = robbed;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * The caller's own result: the red packet robbed and the gold got (0 when none was left).
     */
    public static class RobbedBean extends Entity {
        private int redpacket_id;
        private int gold;

        public int getRedpacket_id() {
            return redpacket_id;
        }

        public void setRedpacket_id(int redpacket_id) {
            this.redpacket_id = redpacket_id;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }

    /**
     * One user who robbed this red packet and the gold they got.
     */
    public static class ListBean extends Entity {
        private String avatar;
        private String nickname;
        private int gold;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }

}

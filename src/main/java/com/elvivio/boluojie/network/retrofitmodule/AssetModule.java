package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.Entity;
import java.util.List;

/**
 * Answer of "asset": the assets (themes, stickers...) to download.
 */
public class AssetModule extends BaseModule {

    private List<AssetBean> list;

    public List<AssetBean> getList() {
        return list;
    }

    public void setList(List<AssetBean> list) {
        this.list = list;
    }

    /**
     * One downloadable asset: a zip at path, unpacked under its type's folder by related_id; ver
     * rises when the asset changes. subtype "STICKER" marks stickers.
     */
    public static class AssetBean extends Entity {
        private int related_id;
        private String type;
        private String subtype;
        private int ver;
        private String path;

        public int getRelated_id() {
            return related_id;
        }

        public void setRelated_id(int related_id) {
            this.related_id = related_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}

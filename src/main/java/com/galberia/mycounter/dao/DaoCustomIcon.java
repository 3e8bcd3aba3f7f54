package com.galberia.mycounter.dao;

/**
 * greenDAO entity for a user's own icon image. Its iconId starts at 10000, which tells it apart
 * from the built-in icons.
 */
public class DaoCustomIcon {

    private Long id;
    private int iconId;
    private byte[] img;

    public DaoCustomIcon(Long id, int iconId, byte[] img) {
        this.id = id;
        this.iconId = iconId;
        this.img = img;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

}

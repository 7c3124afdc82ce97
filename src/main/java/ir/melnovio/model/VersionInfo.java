package ir.melnovio.model;

public class VersionInfo
{
    private int versionCode;
    private int minVersionCode;
    private int lastVersionCode;
    private int forceVersionCode;

    private String title;
    private String minVersionName;
    private String lastVersionName;
    private String url;

    // 1 when the codes are equal, 0 when the given code is newer, 2 when it is older
    public static int compareStatusRank(int code, Order2 order) {
        int result;
        if (code == order.getStatusRank()) {
            result = 1;
        } else if (code > order.getStatusRank()) {
            result = 0;
        } else {
            result = 2;
        }
        return result;
    }

    public String getTitle() {
        return this.title;
    }

    public void setMinVersionCode(int code) {
        this.minVersionCode = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMinVersionName() {
        return this.minVersionName;
    }

    public void setLastVersionCode(int code) {
        this.lastVersionCode = code;
    }

    public void setMinVersionName(String name) {
        this.minVersionName = name;
    }

    public String getLastVersionName() {
        return this.lastVersionName;
    }

    public void setVersionCode(int code) {
        this.versionCode = code;
    }

    public void setLastVersionName(String name) {
        this.lastVersionName = name;
    }

    public int getMinVersionCode() {
        return this.minVersionCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLastVersionCode() {
        return this.lastVersionCode;
    }

    public String getUrl() {
        return this.url;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public int getForceVersionCode() {
        return this.forceVersionCode;
    }
}

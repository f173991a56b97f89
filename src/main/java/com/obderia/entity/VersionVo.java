/*
 * Version answer carrying the installer download address, exposed only through getUrl.
 */
package com.obderia.entity;

/**
 * 当前版本信息（client/user/version/view.json 的应答）。
 */
public class VersionVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    /** 安装包下载地址 */
    private String url;

    public String getUrl() {
        return url;
    }
}

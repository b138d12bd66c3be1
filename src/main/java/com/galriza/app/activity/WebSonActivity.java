package com.galriza.app.activity;

/**
 * 子页面：网页中的链接（如文章详情）在新界面中打开，"loadURL" 的处理与 FuruiWebActivity 相同。
 */
public class WebSonActivity extends FuruiWebActivity {

}

package com.vk.api.sdk;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int progress = 0x7f08023b;

    public static final int webView = 0x7f0802fa;

    private id() {
    }
  }

  public static final class layout {
    public static final int vk_webview_auth_dialog = 0x7f0b00d2;

    private layout() {
    }
  }

  public static final class string {
    public static final int vk_captcha_hint = 0x7f0d01fc;

    public static final int vk_confirm = 0x7f0d01fd;

    public static final int vk_retry = 0x7f0d01fe;

    private string() {
    }
  }

  public static final class style {
    public static final int VK_Transparent = 0x7f0e0224;

    private style() {
    }
  }
}

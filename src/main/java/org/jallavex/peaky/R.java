package org.jallavex.peaky;

public final class R {

  private R() { }

  public static final class drawable {
    private drawable() { }

    public static int ic_empty_action = 0x7f0800ad;
    public static int ic_notifications_default_24 = 0x7f0800b8;
  }

  public static final class raw {
    private raw() { }

    public static int notif_default = 0x7f120002;
    public static int notif_letsgo = 0x7f120003;
    public static int notif_sweet = 0x7f120004;
  }

  public static final class id {
    private id() { }

    public static int img_big = 0x7f0a0100;
    public static int img_icon = 0x7f0a0101;
    public static int linear_content = 0x7f0a0119;
    public static int linear_parent = 0x7f0a011a;
    public static int text_content = 0x7f0a0215;
    public static int text_title = 0x7f0a0219;
  }

  public static final class dimen {
    private dimen() { }

    public static int peaky_notif_header_img_size = 0x7f07031b;
  }

  public static final class layout {
    private layout() { }

    public static int notification_big_picture_ltr = 0x7f0d0073;
    public static int notification_big_picture_rtl = 0x7f0d0074;
    public static int notification_big_text_ltr = 0x7f0d0075;
    public static int notification_big_text_rtl = 0x7f0d0076;
    public static int notification_default_ltr = 0x7f0d0077;
    public static int notification_default_rtl = 0x7f0d0078;
  }
}

package org.jallavex.dynamic.tailor;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099681;

    public static int white = 2131100459;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131230895;

    public static int ic_launcher_foreground = 2131230896;
  }

  public static final class id {
    private id() {}

    public static int btnSubmitSlugName = 2131361903;

    public static int contentContainer = 2131361933;

    public static int etSlugName = 2131362001;

    public static int slugNameContainer = 2131362270;

    public static int statefulLayout = 2131362295;

    public static int swipeRefreshLayout = 2131362303;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131558428;

    public static int activity_splash = 2131558430;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951646;

    public static int default_app_base_url = 2131951685;

    public static int default_app_host_url = 2131951686;

    public static int default_page_slug = 2131951687;

    public static int gcm_defaultSenderId = 2131951700;

    public static int google_api_key = 2131951701;

    public static int google_app_id = 2131951702;

    public static int google_crash_reporting_api_key = 2131951703;

    public static int google_storage_bucket = 2131951704;

    public static int project_id = 2131951834;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_DynamicProject = 2132017241;

    public static int Theme_DynamicProject = 2132017715;
  }
}

package com.braririx;

/**
 * 应用资源索引类。
 *
 * 说明：
 * - 用于映射布局、样式、图标、颜色等资源 ID。
 */
public final class R {

  /** 私有构造，防止实例化。 */
  private R() {}

  /**
   * 颜色资源索引。
   */
  public static final class color {
    private color() {}

    /** 应用图标背景色。 */
    public static int ic_launcher_background = 2131034168;
  }

  /**
   * Drawable 资源索引。
   */
  public static final class drawable {
    private drawable() {}

    /** 应用图标背景。 */
    public static int ic_launcher_background = 2131165280;

    /** 应用图标前景。 */
    public static int ic_launcher_foreground = 2131165281;

    /** 启动页图。 */
    public static int splash = 2131165296;
  }

  /**
   * 布局资源索引。
   */
  public static final class layout {
    private layout() {}

    /** 主页面布局。 */
    public static int activity_main = 2131427356;
  }

  /**
   * 应用图标资源索引。
   */
  public static final class mipmap {
    private mipmap() {}

    /** 应用图标。 */
    public static int ic_launcher = 2131492864;

    /** 应用图标背景。 */
    public static int ic_launcher_background = 2131492865;

    /** 应用图标前景。 */
    public static int ic_launcher_foreground = 2131492866;

    /** 圆角应用图标。 */
    public static int ic_launcher_round = 2131492867;
  }

  /**
   * 字符串资源索引。
   */
  public static final class string {
    private string() {}

    /** 应用名称。 */
    public static int app_name = 2131558428;

    /** 自定义 URL Scheme。 */
    public static int custom_url_scheme = 2131558436;

    /** 应用包名。 */
    public static int package_name = 2131558438;

    /** 主页面标题。 */
    public static int title_activity_main = 2131558441;
  }

  /**
   * 样式资源索引。
   */
  public static final class style {
    private style() {}

    /** 应用主题。 */
    public static int AppTheme = 2131623941;

    /** 无操作栏主题。 */
    public static int AppTheme_NoActionBar = 2131623942;

    /** 启动页无操作栏主题。 */
    public static int AppTheme_NoActionBarLaunch = 2131623943;
  }

  /**
   * XML 资源索引。
   */
  public static final class xml {
    private xml() {}

    /** 配置文件。 */
    public static int config = 2131755008;

    /** 文件路径配置资源。 */
    public static int file_paths = 2131755009;
  }
}

/*
 * Groups int identifiers for app resources into one nested holder per kind: colors, drawables,
 * fonts, view ids, layouts, mipmaps, strings, styles and xml files. The outer class and every
 * holder have private constructors, so only their static fields are ever used.
 */
package dev.alvato.tv;

/**
 * Application resources
 */
public final class AppResources {

  /**
   * Blocks construction; the class only scopes the nested holders.
   */
  private AppResources() {
  }

  public static final class color {
    private color() {
    }

    /**
     * The fields are static but not final, so they are not compile-time constants. Callers read
     * the current field value at run time instead of having the literal copied in.
     */
    public static int fg_accent = 2130903051;

    public static int fg_bg = 2130903052;

    public static int player_black = 2130903056;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int noart_silhouette = 2131034276;

    public static int noart_vinyl = 2131034277;

    public static int tv_banner = 2131034291;
  }

  public static final class font {
    private font() {
    }

    public static int inter = 2131099648;

    public static int inter_bold = 2131099649;

    public static int inter_regular = 2131099650;

    public static int inter_semibold = 2131099651;
  }

  public static final class id {
    private id() {
    }

    public static int player_view = 2131165331;
  }

  public static final class layout {
    private layout() {
    }

    public static int player_view_surface = 2131296293;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131361792;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131492867;

    public static int browse_title = 2131492868;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_AlvaToTV = 2131558444;

    public static int Theme_AlvaToTV_Player = 2131558445;
  }

  public static final class xml {
    private xml() {
    }

    public static int file_paths = 2131689472;

    public static int network_security_config = 2131689473;
  }
}

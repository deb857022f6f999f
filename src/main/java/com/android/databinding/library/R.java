package com.android.databinding.library;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font = 2130968843;

    public static final int fontProviderAuthority = 2130968846;

    public static final int fontProviderCerts = 2130968847;

    public static final int fontProviderFetchStrategy = 2130968848;

    public static final int fontProviderFetchTimeout = 2130968849;

    public static final int fontProviderPackage = 2130968850;

    public static final int fontProviderQuery = 2130968851;

    public static final int fontStyle = 2130968852;

    public static final int fontWeight = 2130968854;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2131034112;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131099775;

    public static final int notification_icon_bg_color = 2131099776;

    public static final int ripple_material_light = 2131099787;

    public static final int secondary_text_default_material_light = 2131099789;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131165265;

    public static final int compat_button_inset_vertical_material = 2131165266;

    public static final int compat_button_padding_horizontal_material = 2131165267;

    public static final int compat_button_padding_vertical_material = 2131165268;

    public static final int compat_control_corner_material = 2131165269;

    public static final int notification_action_icon_size = 2131165394;

    public static final int notification_action_text_size = 2131165395;

    public static final int notification_big_circle_margin = 2131165396;

    public static final int notification_content_margin_start = 2131165397;

    public static final int notification_large_icon_height = 2131165398;

    public static final int notification_large_icon_width = 2131165399;

    public static final int notification_main_column_padding_top = 2131165400;

    public static final int notification_media_narrow_margin = 2131165401;

    public static final int notification_right_icon_size = 2131165402;

    public static final int notification_right_side_padding_top = 2131165403;

    public static final int notification_small_icon_background_padding = 2131165404;

    public static final int notification_small_icon_size_as_large = 2131165405;

    public static final int notification_subtext_size = 2131165406;

    public static final int notification_top_pad = 2131165407;

    public static final int notification_top_pad_large_text = 2131165408;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131231123;

    public static final int notification_bg = 2131231124;

    public static final int notification_bg_low = 2131231125;

    public static final int notification_bg_low_normal = 2131231126;

    public static final int notification_bg_low_pressed = 2131231127;

    public static final int notification_bg_normal = 2131231128;

    public static final int notification_bg_normal_pressed = 2131231129;

    public static final int notification_icon_background = 2131231130;

    public static final int notification_template_icon_bg = 2131231131;

    public static final int notification_template_icon_low_bg = 2131231132;

    public static final int notification_tile_bg = 2131231133;

    public static final int notify_panel_notification_icon_bg = 2131231134;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 2131296295;

    public static final int action_divider = 2131296297;

    public static final int action_image = 2131296299;

    public static final int action_text = 2131296308;

    public static final int actions = 2131296309;

    public static final int async = 2131296333;

    public static final int blocking = 2131296343;

    public static final int chronometer = 2131296392;

    public static final int dataBinding = 2131296452;

    public static final int forever = 2131296539;

    public static final int icon = 2131296588;

    public static final int icon_group = 2131296589;

    public static final int info = 2131296609;

    public static final int italic = 2131296621;

    public static final int line1 = 2131296641;

    public static final int line3 = 2131296642;

    public static final int normal = 2131296760;

    public static final int notification_background = 2131296761;

    public static final int notification_main_column = 2131296762;

    public static final int notification_main_column_container = 2131296763;

    public static final int right_icon = 2131296841;

    public static final int right_side = 2131296842;

    public static final int text = 2131296949;

    public static final int text2 = 2131296950;

    public static final int time = 2131296973;

    public static final int title = 2131296974;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 2131361807;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131492982;

    public static final int notification_action_tombstone = 2131492983;

    public static final int notification_template_custom_big = 2131492991;

    public static final int notification_template_icon_group = 2131492992;

    public static final int notification_template_part_chronometer = 2131492996;

    public static final int notification_template_part_time = 2131492997;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 2131755316;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131820833;

    public static final int TextAppearance_Compat_Notification_Info = 2131820834;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131820836;

    public static final int TextAppearance_Compat_Notification_Time = 2131820839;

    public static final int TextAppearance_Compat_Notification_Title = 2131820841;

    public static final int Widget_Compat_NotificationActionContainer = 2131821013;

    public static final int Widget_Compat_NotificationActionText = 2131821014;
  }

  public static final class styleable {
    private styleable() {}

    /**
     * Attributes that can be used with a FontFamily.
     */
    public static final int[] FontFamily = {
      2130968846, 2130968847, 2130968848, 2130968849,
      2130968850, 2130968851
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    /**
     * Attributes that can be used with a FontFamilyFont.
     */
    public static final int[] FontFamilyFont = {
      16844082, 16844083, 16844095, 16844143,
      16844144, 2130968843, 2130968852, 2130968853,
      2130968854, 2130969131
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;
  }
}

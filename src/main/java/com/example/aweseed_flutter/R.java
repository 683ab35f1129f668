package com.example.aweseed_flutter;

public final class R {
    private R() {}
    public static final class color { public static int black = 2131034152; public static int white = 2131034311; private color() {} }
    public static final class drawable { public static int background = 2131165276; public static int game_logo = 2131165407; public static int game_slogan_icon = 2131165408; public static int game_slogan_icon_en = 2131165409; public static int game_slogan_icon_en_d = 2131165410; public static int game_slogan_night_icon = 2131165411; public static int launch_background = 2131165428; public static int launch_background_night = 2131165429; public static int logo_only_icon = 2131165432; public static int splash = 2131165472; private drawable() {} }
    public static final class mipmap { public static int ic_launcher = 2131558400; public static int ic_launcher_round = 2131558401; public static int new_ic_launch_round = 2131558404; public static int new_ic_launcher = 2131558405; private mipmap() {} }
    public static final class string { public static int app_name = 2131689508; private string() {} }
    public static final class style { public static int LaunchTheme = 2131755200; public static int NormalTheme = 2131755202; public static int SplashTheme = 2131755266; private style() {} }
    public static final class xml { public static int number_auth_network_security_config = 2131886092; private xml() {} }
}

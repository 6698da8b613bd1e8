package com.example.receipttracker;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 2131034137;

    public static int black = 2131034146;

    public static int card_stroke_selector = 2131034157;

    public static int md_theme_dark_background = 2131034820;

    public static int md_theme_dark_error = 2131034821;

    public static int md_theme_dark_errorContainer = 2131034822;

    public static int md_theme_dark_onBackground = 2131034823;

    public static int md_theme_dark_onError = 2131034824;

    public static int md_theme_dark_onErrorContainer = 2131034825;

    public static int md_theme_dark_onPrimary = 2131034826;

    public static int md_theme_dark_onPrimaryContainer = 2131034827;

    public static int md_theme_dark_onSecondary = 2131034828;

    public static int md_theme_dark_onSecondaryContainer = 2131034829;

    public static int md_theme_dark_onSurface = 2131034830;

    public static int md_theme_dark_onSurfaceVariant = 2131034831;

    public static int md_theme_dark_onTertiary = 2131034832;

    public static int md_theme_dark_outline = 2131034833;

    public static int md_theme_dark_outlineVariant = 2131034834;

    public static int md_theme_dark_primary = 2131034835;

    public static int md_theme_dark_primaryContainer = 2131034836;

    public static int md_theme_dark_secondary = 2131034837;

    public static int md_theme_dark_secondaryContainer = 2131034838;

    public static int md_theme_dark_surface = 2131034839;

    public static int md_theme_dark_surfaceVariant = 2131034840;

    public static int md_theme_dark_tertiary = 2131034841;

    public static int md_theme_light_background = 2131034842;

    public static int md_theme_light_error = 2131034843;

    public static int md_theme_light_errorContainer = 2131034844;

    public static int md_theme_light_onBackground = 2131034845;

    public static int md_theme_light_onError = 2131034846;

    public static int md_theme_light_onErrorContainer = 2131034847;

    public static int md_theme_light_onPrimary = 2131034848;

    public static int md_theme_light_onPrimaryContainer = 2131034849;

    public static int md_theme_light_onSecondary = 2131034850;

    public static int md_theme_light_onSecondaryContainer = 2131034851;

    public static int md_theme_light_onSurface = 2131034852;

    public static int md_theme_light_onSurfaceVariant = 2131034853;

    public static int md_theme_light_onTertiary = 2131034854;

    public static int md_theme_light_outline = 2131034855;

    public static int md_theme_light_outlineVariant = 2131034856;

    public static int md_theme_light_primary = 2131034857;

    public static int md_theme_light_primaryContainer = 2131034858;

    public static int md_theme_light_secondary = 2131034859;

    public static int md_theme_light_secondaryContainer = 2131034860;

    public static int md_theme_light_surface = 2131034861;

    public static int md_theme_light_surfaceVariant = 2131034862;

    public static int md_theme_light_tertiary = 2131034863;

    public static int primary = 2131034921;

    public static int primary_dark = 2131034922;

    public static int status_failed_bg = 2131034937;

    public static int status_failed_fg = 2131034938;

    public static int status_not_sent_bg = 2131034939;

    public static int status_not_sent_fg = 2131034940;

    public static int status_sent_bg = 2131034941;

    public static int status_sent_fg = 2131034942;

    public static int transparent = 2131034951;

    public static int white = 2131034952;
  }

  public static final class dimen {
    private dimen() {}

    public static int card_elevation = 2131099730;

    public static int radius_lg = 2131100444;

    public static int radius_md = 2131100445;

    public static int radius_sm = 2131100446;

    public static int space_2xl = 2131100447;

    public static int space_3xl = 2131100448;

    public static int space_lg = 2131100449;

    public static int space_md = 2131100450;

    public static int space_sm = 2131100451;

    public static int space_xl = 2131100452;

    public static int space_xs = 2131100453;

    public static int thumb_size = 2131100454;

    public static int top_bar_action_size = 2131100463;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg = 2131165305;

    public static int bg_brand_mark = 2131165306;

    public static int bg_pill_failed = 2131165307;

    public static int bg_pill_not_sent = 2131165308;

    public static int bg_pill_sent = 2131165309;

    public static int bg_spinner_field = 2131165310;

    public static int bg_top_bar = 2131165311;

    public static int ic_brand_logo = 2131165347;

    public static int ic_brand_name = 2131165348;

    public static int ic_camera = 2131165355;

    public static int ic_delete = 2131165358;

    public static int ic_edit = 2131165359;

    public static int ic_email = 2131165360;

    public static int ic_empty_receipts = 2131165361;

    public static int ic_filter = 2131165362;

    public static int ic_launcher_foreground = 2131165364;

    public static int ic_list = 2131165365;

    public static int ic_receipt_placeholder = 2131165373;

    public static int ic_settings = 2131165375;
  }

  public static final class id {
    private id() {}

    public static int auth_container = 2131230805;

    public static int bottomNav = 2131230817;

    public static int btnBackToLogin = 2131230822;

    public static int btnDelete = 2131230823;

    public static int btnEdit = 2131230824;

    public static int btnEmail = 2131230825;

    public static int btnFilter = 2131230826;

    public static int btnForgotPassword = 2131230827;

    public static int btnGoToRegister = 2131230828;

    public static int btnLogin = 2131230829;

    public static int btnLogout = 2131230830;

    public static int btnPickDate = 2131230831;

    public static int btnPickTime = 2131230832;

    public static int btnRegister = 2131230833;

    public static int btnRetake = 2131230834;

    public static int btnSave = 2131230835;

    public static int btnSavePrefs = 2131230836;

    public static int btnSelectAll = 2131230837;

    public static int btnSettings = 2131230838;

    public static int btnTakePhoto = 2131230839;

    public static int checkbox = 2131230853;

    public static int empty = 2131230919;

    public static int etAmount = 2131230925;

    public static int etCode = 2131230926;

    public static int etEmail = 2131230927;

    public static int etInvite = 2131230928;

    public static int etNote = 2131230929;

    public static int etPassword = 2131230930;

    public static int etPasswordConfirm = 2131230931;

    public static int etUsername = 2131230932;

    public static int etVendor = 2131230933;

    public static int fragment_container = 2131230951;

    public static int groupCode = 2131230960;

    public static int imagePreview = 2131230978;

    public static int ivReceipt = 2131230988;

    public static int nav_capture = 2131231062;

    public static int nav_list = 2131231063;

    public static int progress = 2131231118;

    public static int rbCompany = 2131231123;

    public static int rbPersonal = 2131231124;

    public static int recycler = 2131231126;

    public static int rgPayment = 2131231129;

    public static int spinnerCurrency = 2131231176;

    public static int spinnerStatus = 2131231177;

    public static int swipe = 2131231199;

    public static int thumb = 2131231230;

    public static int tvAmount = 2131231250;

    public static int tvDate = 2131231251;

    public static int tvDateTime = 2131231252;

    public static int tvHeader = 2131231253;

    public static int tvPayment = 2131231254;

    public static int tvSelected = 2131231255;

    public static int tvStatus = 2131231256;

    public static int tvUsername = 2131231257;

    public static int tvVendor = 2131231258;

    public static int tvVersion = 2131231259;
  }

  public static final class layout {
    private layout() {}

    public static int activity_auth = 2131427356;

    public static int activity_main = 2131427357;

    public static int dialog_edit_receipt = 2131427374;

    public static int fragment_capture = 2131427375;

    public static int fragment_list = 2131427376;

    public static int fragment_login = 2131427377;

    public static int fragment_register = 2131427378;

    public static int fragment_settings = 2131427379;

    public static int item_receipt = 2131427382;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav = 2131558400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static int amount_hint = 2131755035;

    public static int app_name = 2131755037;

    public static int auth_welcome = 2131755039;

    public static int cancel = 2131755053;

    public static int company_card = 2131755076;

    public static int delete = 2131755077;

    public static int deselect_all = 2131755078;

    public static int edit = 2131755079;

    public static int email_hint = 2131755080;

    public static int exit_message = 2131755083;

    public static int exit_only = 2131755084;

    public static int exit_title = 2131755085;

    public static int filter = 2131755089;

    public static int forgot_password_q = 2131755090;

    public static int have_account_q = 2131755091;

    public static int invite_code_hint = 2131755094;

    public static int logged_in_as = 2131755096;

    public static int logged_in_as_label = 2131755097;

    public static int logged_out = 2131755098;

    public static int login_btn = 2131755099;

    public static int login_link = 2131755100;

    public static int login_title = 2131755101;

    public static int logout_and_exit = 2131755102;

    public static int logout_btn = 2131755103;

    public static int logout_confirm_msg = 2131755104;

    public static int logout_confirm_title = 2131755105;

    public static int nav_capture = 2131755206;

    public static int nav_list = 2131755207;

    public static int no_account_q = 2131755208;

    public static int no_receipts = 2131755209;

    public static int no_receipts_body = 2131755210;

    public static int note_hint = 2131755211;

    public static int password_confirm_hint = 2131755212;

    public static int password_hint = 2131755213;

    public static int personal_card = 2131755219;

    public static int pick_date = 2131755220;

    public static int pick_time = 2131755221;

    public static int preferred_currency_hint = 2131755222;

    public static int preferred_currency_label = 2131755223;

    public static int prefs_saved = 2131755224;

    public static int preview_desc = 2131755225;

    public static int preview_hint = 2131755226;

    public static int register_btn = 2131755227;

    public static int register_link = 2131755228;

    public static int register_send_code = 2131755229;

    public static int register_title = 2131755230;

    public static int retake_photo = 2131755231;

    public static int save_prefs = 2131755232;

    public static int save_receipt = 2131755233;

    public static int section_account = 2131755238;

    public static int section_details = 2131755239;

    public static int section_payment = 2131755240;

    public static int section_photo = 2131755241;

    public static int section_preferences = 2131755242;

    public static int section_session = 2131755243;

    public static int section_when = 2131755244;

    public static int select_all = 2131755245;

    public static int send_email = 2131755246;

    public static int settings = 2131755247;

    public static int status_label = 2131755251;

    public static int take_photo = 2131755252;

    public static int title_capture = 2131755253;

    public static int title_receipts = 2131755254;

    public static int title_settings = 2131755255;

    public static int username_hint = 2131755256;

    public static int vendor_hint = 2131755257;

    public static int verify_code_helper = 2131755258;

    public static int verify_code_hint = 2131755259;

    public static int version_label = 2131755260;
  }

  public static final class style {
    private style() {}

    public static int ShapeAppearance_ReceiptTracker_Large = 2131820928;

    public static int ShapeAppearance_ReceiptTracker_Medium = 2131820929;

    public static int TextAppearance_ReceiptTracker_BodyLarge = 2131821066;

    public static int TextAppearance_ReceiptTracker_DisplaySmall = 2131821067;

    public static int TextAppearance_ReceiptTracker_HeadlineSmall = 2131821068;

    public static int TextAppearance_ReceiptTracker_LabelLarge = 2131821069;

    public static int TextAppearance_ReceiptTracker_TitleLarge = 2131821070;

    public static int TextAppearance_ReceiptTracker_TitleMedium = 2131821071;

    public static int Theme_ReceiptTracker = 2131821180;

    public static int Widget_ReceiptTracker_BottomNav = 2131821678;

    public static int Widget_ReceiptTracker_Card = 2131821679;

    public static int Widget_ReceiptTracker_CircularProgress = 2131821680;

    public static int Widget_ReceiptTracker_FilledButton = 2131821681;

    public static int Widget_ReceiptTracker_OutlinedButton = 2131821682;

    public static int Widget_ReceiptTracker_TextInput = 2131821683;

    public static int Widget_ReceiptTracker_TextInputEdit = 2131821684;

    public static int Widget_ReceiptTracker_TonalButton = 2131821685;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    public static int file_paths = 2131951618;
  }
}

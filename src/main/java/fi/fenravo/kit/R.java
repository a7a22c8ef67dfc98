package fi.fenravo.kit;

public final class R {
    public static final class attr {
        public static final int adap_tv_campaign=0x7f010000;
        public static final int alias=0x7f010001;
        public static final int app_name=0x7f010002;
        public static final int close_button_drawable=0x7f010003;
        public static final int domain=0x7f010004;
        public static final int group_id=0x7f010007;
        public static final int hide_after_refresh_interval=0x7f010009;
        public static final int image_banner_resize_enabled=0x7f01000a;
        public static final int linear_ads=0x7f01000c;
        public static final int mpid=0x7f01000d;
        public static final int network_id=0x7f01000e;
        public static final int port=0x7f01000f;
        public static final int schema=0x7f010010;
        public static final int subnetwork_id=0x7f010011;
        public static final int video_bitrate=0x7f010013;
        public static final int video_encoding=0x7f010014;
        public static final int video_height=0x7f010015;
        public static final int video_length=0x7f010016;
        public static final int video_width=0x7f010017;
        public static final int imageAspectRatioAdjust=0x7f01004d;
        public static final int imageAspectRatio=0x7f01004e;
        public static final int circleCrop=0x7f01004f;
        public static final int mapType=0x7f010050;
        public static final int cameraBearing=0x7f010051;
        public static final int cameraTargetLat=0x7f010052;
        public static final int cameraTargetLng=0x7f010053;
        public static final int cameraTilt=0x7f010054;
        public static final int cameraZoom=0x7f010055;
        public static final int liteMode=0x7f010056;
        public static final int uiCompass=0x7f010057;
        public static final int uiRotateGestures=0x7f010058;
        public static final int uiScrollGestures=0x7f010059;
        public static final int uiTiltGestures=0x7f01005a;
        public static final int uiZoomControls=0x7f01005b;
        public static final int uiZoomGestures=0x7f01005c;
        public static final int useViewLifecycle=0x7f01005d;
        public static final int zOrderOnTop=0x7f01005e;
        public static final int uiMapToolbar=0x7f01005f;
    }
    public static final class string {
        public static final int adtech_confirm=0x7f060034;
        public static final int adtech_create_calendar_event=0x7f060035;
        public static final int adtech_debug_mode_description_title=0x7f060036;
        public static final int adtech_dont_allow=0x7f060037;
        public static final int adtech_label_format=0x7f060038;
        public static final int adtech_location_permission_prompt=0x7f060039;
        public static final int adtech_no_network=0x7f06003a;
        public static final int adtech_store_picture_prompt=0x7f06003b;
        public static final int adtech_store_screenshot_prompt=0x7f06003c;
        public static final int adtech_take_picture_prompt=0x7f06003d;
        public static final int app_name=0x7f06003e;
        public static final int common_android_wear_notification_needs_update_text=0x7f060013;
        public static final int common_android_wear_update_text=0x7f060014;
        public static final int common_android_wear_update_title=0x7f060015;
        public static final int common_google_play_services_enable_button=0x7f060017;
        public static final int common_google_play_services_enable_text=0x7f060018;
        public static final int common_google_play_services_enable_title=0x7f060019;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f06001a;
        public static final int common_google_play_services_install_button=0x7f06001b;
        public static final int common_google_play_services_install_text_phone=0x7f06001c;
        public static final int common_google_play_services_install_text_tablet=0x7f06001d;
        public static final int common_google_play_services_install_title=0x7f06001e;
        public static final int common_google_play_services_invalid_account_text=0x7f06001f;
        public static final int common_google_play_services_invalid_account_title=0x7f060020;
        public static final int common_google_play_services_needs_enabling_title=0x7f060021;
        public static final int common_google_play_services_network_error_text=0x7f060022;
        public static final int common_google_play_services_network_error_title=0x7f060023;
        public static final int common_google_play_services_notification_needs_update_title=0x7f060024;
        public static final int common_google_play_services_notification_ticker=0x7f060025;
        public static final int common_google_play_services_sign_in_failed_text=0x7f060026;
        public static final int common_google_play_services_sign_in_failed_title=0x7f060027;
        public static final int common_google_play_services_unknown_issue=0x7f060028;
        public static final int common_google_play_services_unsupported_text=0x7f060029;
        public static final int common_google_play_services_unsupported_title=0x7f06002a;
        public static final int common_google_play_services_update_button=0x7f06002b;
        public static final int common_google_play_services_update_text=0x7f06002c;
        public static final int common_google_play_services_update_title=0x7f06002d;
        public static final int common_open_on_phone=0x7f060030;
        public static final int common_signin_button_text=0x7f060031;
        public static final int common_signin_button_text_long=0x7f060032;
    }
    public static final class raw {
        public static final int adtech_html_stub=0x7f050000;
        public static final int gtm_analytics=0x7f050001;
        public static final int mraid=0x7f050002;
        public static final int ormma=0x7f050003;
        public static final int ormma_bridge=0x7f050004;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0004;
    }
    public static final class id {
        public static final int companion=0x7f0d000a;
        public static final int companion_bottom=0x7f0d000b;
        public static final int companion_left=0x7f0d000c;
        public static final int companion_right=0x7f0d000d;
        public static final int companion_top=0x7f0d000e;
        public static final int mid_roll=0x7f0d000f;
        public static final int post_roll=0x7f0d0010;
        public static final int pre_roll=0x7f0d0011;
        public static final int normal=0x7f0d0013;
        public static final int none=0x7f0d0017;
        public static final int adjust_height=0x7f0d0024;
        public static final int adjust_width=0x7f0d0025;
        public static final int hybrid=0x7f0d0026;
        public static final int satellite=0x7f0d0027;
        public static final int terrain=0x7f0d0028;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f02004e;
        public static final int common_ic_googleplayservices=0x7f020063;
        public static final int ic_launcher=0x7f02007b;
        public static final int ic_plusone_medium_off_client=0x7f02007f;
        public static final int ic_plusone_small_off_client=0x7f020080;
        public static final int ic_plusone_standard_off_client=0x7f020081;
        public static final int ic_plusone_tall_off_client=0x7f020082;
        public static final int powered_by_google_dark=0x7f02008a;
        public static final int powered_by_google_light=0x7f02008b;
        public static final int publisher_sdk_close_button_active=0x7f02008c;
        public static final int publisher_sdk_close_button_drawable=0x7f02008d;
        public static final int publisher_sdk_close_button_empty=0x7f02008e;
        public static final int publisher_sdk_close_button_idle=0x7f02008f;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f0c0026;
    }
    public static final class styleable {
        public static final int AdtechBannerView_alias = 0x00000000;
        public static final int AdtechBannerView_app_name = 0x00000001;
        public static final int AdtechBannerView_close_button_drawable = 0x00000002;
        public static final int AdtechBannerView_domain = 0x00000003;
        public static final int AdtechBannerView_group_id = 0x00000004;
        public static final int AdtechBannerView_hide_after_refresh_interval = 0x00000005;
        public static final int AdtechBannerView_image_banner_resize_enabled = 0x00000006;
        public static final int AdtechBannerView_mpid = 0x00000007;
        public static final int AdtechBannerView_network_id = 0x00000008;
        public static final int AdtechBannerView_port = 0x00000009;
        public static final int AdtechBannerView_schema = 0x0000000a;
        public static final int AdtechBannerView_subnetwork_id = 0x0000000b;
        public static final int AdtechInterstitialView_alias = 0x00000000;
        public static final int AdtechInterstitialView_app_name = 0x00000001;
        public static final int AdtechInterstitialView_close_button_drawable = 0x00000002;
        public static final int AdtechInterstitialView_domain = 0x00000003;
        public static final int AdtechInterstitialView_group_id = 0x00000004;
        public static final int AdtechInterstitialView_mpid = 0x00000005;
        public static final int AdtechInterstitialView_network_id = 0x00000006;
        public static final int AdtechInterstitialView_port = 0x00000007;
        public static final int AdtechInterstitialView_schema = 0x00000008;
        public static final int AdtechInterstitialView_subnetwork_id = 0x00000009;
        public static final int AdtechVideoView_adap_tv_campaign = 0x00000000;
        public static final int AdtechVideoView_alias = 0x00000001;
        public static final int AdtechVideoView_app_name = 0x00000002;
        public static final int AdtechVideoView_close_button_drawable = 0x00000003;
        public static final int AdtechVideoView_domain = 0x00000004;
        public static final int AdtechVideoView_linear_ads = 0x00000005;
        public static final int AdtechVideoView_network_id = 0x00000006;
        public static final int AdtechVideoView_port = 0x00000007;
        public static final int AdtechVideoView_schema = 0x00000008;
        public static final int AdtechVideoView_subnetwork_id = 0x00000009;
        public static final int AdtechVideoView_video_bitrate = 0x0000000a;
        public static final int AdtechVideoView_video_encoding = 0x0000000b;
        public static final int AdtechVideoView_video_height = 0x0000000c;
        public static final int AdtechVideoView_video_length = 0x0000000d;
        public static final int AdtechVideoView_video_width = 0x0000000e;
        public static final int LoadingImageView_circleCrop = 0x00000002;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int MapAttrs_mapType = 0x00000000;
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        public static final int MapAttrs_cameraTilt = 0x00000004;
        public static final int MapAttrs_cameraZoom = 0x00000005;
        public static final int MapAttrs_liteMode = 0x00000006;
        public static final int MapAttrs_uiCompass = 0x00000007;
        public static final int MapAttrs_uiRotateGestures = 0x00000008;
        public static final int MapAttrs_uiScrollGestures = 0x00000009;
        public static final int MapAttrs_uiTiltGestures = 0x0000000a;
        public static final int MapAttrs_uiZoomControls = 0x0000000b;
        public static final int MapAttrs_uiZoomGestures = 0x0000000c;
        public static final int MapAttrs_useViewLifecycle = 0x0000000d;
        public static final int MapAttrs_zOrderOnTop = 0x0000000e;
        public static final int MapAttrs_uiMapToolbar = 0x0000000f;
        public static final int[] AdtechBannerView = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010007, 0x7f010009, 0x7f01000a,
            0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        public static final int[] AdtechInterstitialView = {
            0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010007, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011
        };
        public static final int[] AdtechVideoView = {
            0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f01000c,
            0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017
        };
        public static final int[] LoadingImageView = {
            0x7f01004d, 0x7f01004e, 0x7f01004f
        };
        public static final int[] MapAttrs = {
            0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
            0x7f010054, 0x7f010055, 0x7f010056,
            0x7f010057, 0x7f010058, 0x7f010059,
            0x7f01005a, 0x7f01005b, 0x7f01005c,
            0x7f01005d, 0x7f01005e, 0x7f01005f,
            0x7f010060
        };
    }
}

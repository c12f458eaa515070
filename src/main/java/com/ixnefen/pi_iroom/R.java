package com.ixnefen.pi_iroom;

public final class R {

    public static final class string {
        public static final int N_A = 2131230748;
        public static final int TrackType_audio = 2131230749;
        public static final int TrackType_metadata = 2131230750;
        public static final int TrackType_subtitle = 2131230751;
        public static final int TrackType_timedtext = 2131230752;
        public static final int TrackType_unknown = 2131230753;
        public static final int TrackType_video = 2131230754;
        public static final int VideoView_ar_16_9_fit_parent = 2131230755;
        public static final int VideoView_ar_4_3_fit_parent = 2131230756;
        public static final int VideoView_ar_aspect_fill_parent = 2131230757;
        public static final int VideoView_ar_aspect_fit_parent = 2131230758;
        public static final int VideoView_ar_aspect_wrap_content = 2131230759;
        public static final int VideoView_ar_match_parent = 2131230760;
        public static final int VideoView_error_button = 2131230761;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131230762;
        public static final int VideoView_error_text_unknown = 2131230763;
        public static final int VideoView_player_AndroidMediaPlayer = 2131230764;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131230765;
        public static final int VideoView_player_IjkMediaPlayer = 2131230766;
        public static final int VideoView_player_none = 2131230768;
        public static final int VideoView_render_none = 2131230769;
        public static final int VideoView_render_surface_view = 2131230770;
        public static final int VideoView_render_texture_view = 2131230771;
        public static final int a_cache = 2131230772;
        public static final int app_name = 2131230807;
        public static final int bit_rate = 2131230814;
        public static final int close = 2131230835;
        public static final int exit = 2131230876;
        public static final int fps = 2131230886;
        public static final int load_cost = 2131231047;
        public static final int media_information = 2131231062;
        public static final int mi__selected_audio_track = 2131231068;
        public static final int mi__selected_subtitle_track = 2131231069;
        public static final int mi__selected_video_track = 2131231070;
        public static final int mi_bit_rate = 2131231071;
        public static final int mi_channels = 2131231072;
        public static final int mi_codec = 2131231073;
        public static final int mi_frame_rate = 2131231074;
        public static final int mi_language = 2131231075;
        public static final int mi_length = 2131231076;
        public static final int mi_media = 2131231077;
        public static final int mi_pixel_format = 2131231078;
        public static final int mi_player = 2131231079;
        public static final int mi_profile_level = 2131231080;
        public static final int mi_resolution = 2131231081;
        public static final int mi_sample_rate = 2131231082;
        public static final int mi_stream_fmt1 = 2131231083;
        public static final int mi_type = 2131231084;
        public static final int pref_key_aspect_ratio = 2131231113;
        public static final int pref_key_enable_background_play = 2131231114;
        public static final int pref_key_enable_detached_surface_texture = 2131231115;
        public static final int pref_key_enable_no_view = 2131231116;
        public static final int pref_key_enable_surface_view = 2131231117;
        public static final int pref_key_enable_texture_view = 2131231118;
        public static final int pref_key_last_directory = 2131231119;
        public static final int pref_key_media_codec_handle_resolution_change = 2131231120;
        public static final int pref_key_pixel_format = 2131231121;
        public static final int pref_key_player = 2131231122;
        public static final int pref_key_using_android_player = 2131231123;
        public static final int pref_key_using_media_codec = 2131231124;
        public static final int pref_key_using_media_codec_auto_rotate = 2131231125;
        public static final int pref_key_using_mediadatasource = 2131231126;
        public static final int pref_key_using_opensl_es = 2131231127;
        public static final int pref_speakerphone_default;
        public static final int pref_speakerphone_key;
        public static final int pref_summary_enable_background_play = 2131231130;
        public static final int pref_summary_enable_detached_surface_texture = 2131231131;
        public static final int pref_summary_enable_no_view = 2131231132;
        public static final int pref_summary_enable_surface_view = 2131231133;
        public static final int pref_summary_enable_texture_view = 2131231134;
        public static final int pref_summary_media_codec_handle_resolution_change = 2131231135;
        public static final int pref_summary_using_android_player = 2131231136;
        public static final int pref_summary_using_media_codec = 2131231137;
        public static final int pref_summary_using_media_codec_auto_rotate = 2131231138;
        public static final int pref_summary_using_mediadatasource = 2131231139;
        public static final int pref_summary_using_opensl_es = 2131231140;
        public static final int pref_title_enable_background_play = 2131231141;
        public static final int pref_title_enable_detached_surface_texture = 2131231142;
        public static final int pref_title_enable_no_view = 2131231143;
        public static final int pref_title_enable_surface_view = 2131231144;
        public static final int pref_title_enable_texture_view = 2131231145;
        public static final int pref_title_general = 2131231146;
        public static final int pref_title_ijkplayer_audio = 2131231147;
        public static final int pref_title_ijkplayer_video = 2131231148;
        public static final int pref_title_media_codec_handle_resolution_change = 2131231149;
        public static final int pref_title_misc = 2131231150;
        public static final int pref_title_pixel_format = 2131231151;
        public static final int pref_title_player = 2131231152;
        public static final int pref_title_render_view = 2131231153;
        public static final int pref_title_using_android_player = 2131231154;
        public static final int pref_title_using_media_codec = 2131231155;
        public static final int pref_title_using_media_codec_auto_rotate = 2131231156;
        public static final int pref_title_using_mediadatasource = 2131231157;
        public static final int pref_title_using_opensl_es = 2131231158;
        public static final int ps_ao = 2131231160;
        public static final int ps_br = 2131231161;
        public static final int ps_ve = 2131231162;
        public static final int recent = 2131231188;
        public static final int sample = 2131231209;
        public static final int seek_cost = 2131231210;
        public static final int seek_load_cost = 2131231211;
        public static final int settings = 2131231215;
        public static final int show_info = 2131231222;
        public static final int tcp_speed = 2131231229;
        public static final int toggle_player = 2131231234;
        public static final int toggle_ratio = 2131231235;
        public static final int toggle_render = 2131231236;
        public static final int tracks = 2131231240;
        public static final int v_cache = 2131231255;
        public static final int vdec = 2131231259;

        static {
            pref_speakerphone_default = 2131231128;
            pref_speakerphone_key = 2131231129;
        }
    }

    public static final class layout {
        public static final int table_media_info = 2130969232;
        public static final int table_media_info_row1 = 2130969233;
        public static final int table_media_info_row2 = 2130969234;
        public static final int table_media_info_section = 2130969235;
    }

    public static final class id {
        public static final int name = 2131691511;
        public static final int table = 2131691510;
        public static final int value = 2131691512;
    }

    public static final class array {
        public static final int pref_entries_pixel_format = 2131558463;
        public static final int pref_entries_player = 2131558464;
        public static final int pref_entry_summaries_pixel_format = 2131558465;
        public static final int pref_entry_summaries_player = 2131558466;
        public static final int pref_entry_values_pixel_format = 2131558467;
        public static final int pref_entry_values_player = 2131558468;
    }
}

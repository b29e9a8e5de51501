package com.solleto.nbc014c2;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int circle_color = 2130968813;
        public static int circle_fill = 2130968814;
        public static int circle_progress_color = 2130968815;
        public static int circle_stroke_width = 2130968816;
        public static int circle_x_radius = 2130968817;
        public static int circle_y_radius = 2130968818;
        public static int end_angle = 2130969053;
        public static int lock_enabled = 2130969420;
        public static int maintain_equal_circle = 2130969426;
        public static int max = 2130969488;
        public static int move_outside_circle = 2130969561;
        public static int pointer_alpha_ontouch = 2130969655;
        public static int pointer_color = 2130969656;
        public static int pointer_halo_border_width = 2130969657;
        public static int pointer_halo_color = 2130969658;
        public static int pointer_halo_color_ontouch = 2130969659;
        public static int pointer_halo_width = 2130969660;
        public static int pointer_radius = 2130969661;
        public static int progress = 2130969672;
        public static int start_angle = 2130969815;
        public static int use_custom_radii = 2130970038;

        private attr() {
        }
    }

    public static final class color {
        public static int peacock_orange = 2131100458;
        public static int skip_yellow = 2131100473;

        private color() {
        }
    }

    public static final class drawable {
        public static int dv_channel_poster = 2131230854;
        public static int rounded_button = 2131231082;
        public static int splashscreen = 2131231083;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnInstructionContinue = 2131427454;
        public static int btnMemberIdContinue = 2131427455;
        public static int btnRotationContinue = 2131427456;
        public static int btnSkipAd = 2131427457;
        public static int constraintLayout = 2131427488;
        public static int etMemberId = 2131427571;
        public static int imageView = 2131427696;
        public static int ivQRCode = 2131427710;
        public static int linearLayout = 2131427754;
        public static int player_control_view = 2131427896;
        public static int progressBar = 2131427901;
        public static int progress_wheel = 2131427904;
        public static int spCell = 2131427962;
        public static int spRotation = 2131427963;
        public static int styledPlayerView = 2131427986;
        public static int textView = 2131428012;
        public static int textView2 = 2131428013;
        public static int textView5 = 2131428014;
        public static int textView6 = 2131428015;
        public static int tvConcluded = 2131428049;
        public static int tvCountdown = 2131428050;
        public static int tvInstructions = 2131428051;
        public static int webview = 2131428069;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_concluded = 2131623964;
        public static int activity_get_rotation = 2131623965;
        public static int activity_instruction = 2131623966;
        public static int activity_member = 2131623967;
        public static int activity_rotation = 2131623968;
        public static int activity_splash = 2131623969;
        public static int activity_video_ad_player = 2131623970;
        public static int activity_video_player = 2131623971;
        public static int activity_video_player_redux = 2131623972;
        public static int activity_web_view = 2131623973;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ad = 2131951643;
        public static int app_name = 2131951645;
        public static int checking_status = 2131951663;
        public static int concluded = 2131951665;
        public static int continue_label = 2131951666;
        public static int enter_memberid = 2131951669;
        public static int instruction = 2131951733;
        public static int instruction_two = 2131951734;
        public static int one_of_one = 2131951874;
        public static int quota_full = 2131951883;
        public static int set_cell = 2131951888;
        public static int set_rotation = 2131951889;
        public static int shared_prefs_key = 2131951890;
        public static int skip_ad = 2131951893;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_NBC014 = 2132017849;
        public static int buttonShape = 2132018417;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] CircularSeekBar = {2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818,
                2130969053, 2130969420, 2130969426, 2130969488, 2130969561, 2130969655, 2130969656, 2130969657,
                2130969658, 2130969659, 2130969660, 2130969661, 2130969672, 2130969815, 2130970038};
        public static int CircularSeekBar_circle_color = 0;
        public static int CircularSeekBar_circle_fill = 1;
        public static int CircularSeekBar_circle_progress_color = 2;
        public static int CircularSeekBar_circle_stroke_width = 3;
        public static int CircularSeekBar_circle_x_radius = 4;
        public static int CircularSeekBar_circle_y_radius = 5;
        public static int CircularSeekBar_end_angle = 6;
        public static int CircularSeekBar_lock_enabled = 7;
        public static int CircularSeekBar_maintain_equal_circle = 8;
        public static int CircularSeekBar_max = 9;
        public static int CircularSeekBar_move_outside_circle = 10;
        public static int CircularSeekBar_pointer_alpha_ontouch = 11;
        public static int CircularSeekBar_pointer_color = 12;
        public static int CircularSeekBar_pointer_halo_border_width = 13;
        public static int CircularSeekBar_pointer_halo_color = 14;
        public static int CircularSeekBar_pointer_halo_color_ontouch = 15;
        public static int CircularSeekBar_pointer_halo_width = 16;
        public static int CircularSeekBar_pointer_radius = 17;
        public static int CircularSeekBar_progress = 18;
        public static int CircularSeekBar_start_angle = 19;
        public static int CircularSeekBar_use_custom_radii = 20;

        private styleable() {
        }
    }
}

package com.org.QuickActionActivity;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom = 2130968585;
        public static final int grow_from_center = 2130968586;
        public static final int grow_from_left = 2130968587;
        public static final int grow_from_right = 2130968588;
        public static final int grow_from_top = 2130968589;
        public static final int rail = 2130968591;
        public static final int shrink_from_bottom = 2130968595;
        public static final int shrink_from_center = 2130968596;
        public static final int shrink_from_left = 2130968597;
        public static final int shrink_from_right = 2130968598;
        public static final int shrink_from_top = 2130968599;
    }
    public static final class drawable {
        public static final int ic_accept = 2130837736;
        public static final int ic_add = 2130837737;
        public static final int ic_list_more = 2130837738;
        public static final int ic_list_more_selected = 2130837739;
        public static final int ic_up = 2130837740;
        public static final int icon = 2130837741;
        public static final int popup_arrow_down = 2130837855;
        public static final int popup_arrow_left = 2130837856;
        public static final int popup_arrow_right = 2130837857;
        public static final int popup_arrow_up = 2130837858;
        public static final int popup_background = 2130837859;
        public static final int popup_bottom_frame = 2130837860;
        public static final int popup_frame = 2130837861;
        public static final int popup_frame_border = 2130837862;
        public static final int popup_frame_dark = 2130837863;
        public static final int popup_slider_background = 2130837864;
        public static final int popup_slider_btn_normal = 2130837865;
        public static final int popup_slider_btn_on = 2130837866;
        public static final int popup_slider_btn_pressed = 2130837867;
        public static final int popup_slider_btn_selected = 2130837868;
        public static final int popup_slider_grip_left = 2130837869;
        public static final int popup_slider_grip_right = 2130837870;
        public static final int popup_top_frame = 2130837871;
        public static final int quickaction_slider_btn = 2130837875;
        public static final int textfield_default = 2130837973;
    }
    public static final class id {
        public static final int arrow_down = 2131427651;
        public static final int arrow_left = 2131427646;
        public static final int arrow_right = 2131427647;
        public static final int arrow_up = 2131427649;
        public static final int footer = 2131427650;
        public static final int header2 = 2131427648;
        public static final int i_more = 2131427512;
        public static final int iv_icon = 2131427338;
        public static final int scroll = 2131427483;
        public static final int t_name = 2131427513;
        public static final int tracks = 2131427419;
        public static final int tv_title = 2131427339;
    }
    public static final class layout {
        public static final int action_item = 2130903040;
        public static final int list = 2130903080;
        public static final int main = 2130903082;
        public static final int quickaction = 2130903092;
        public static final int quickaction_horizontal = 2130903093;
        public static final int quickaction_vertical = 2130903094;
    }
    public static final class string {
        public static final int app_name = 2131296256;
        public static final int hello = 2131296360;
    }
    public static final class style {
        public static final int Animations = 2131361797;
        public static final int Animations_PopMenu = 2131361798;
        public static final int Animations_PopMenu_Bottom = 2131361800;
        public static final int Animations_PopMenu_Center = 2131361803;
        public static final int Animations_PopMenu_Left = 2131361801;
        public static final int Animations_PopMenu_Right = 2131361802;
        public static final int Animations_PopMenu_Top = 2131361799;
    }
}

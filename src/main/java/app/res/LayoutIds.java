/*
 * Holds int layout IDs as public static final fields with no methods, split like the drawable
 * table into constants set in their declarations and blank finals set in the static block below.
 * Values rise in declaration order: an unbroken abc_ run from 2131427328 to 2131427355 is followed
 * by scattered higher values.
 */
package app.res;

/** Application layout IDs. */
public final class LayoutIds {

	/**
	 * Blank final set to 2131427328 in the static block; reads go through class initialization
	 * instead of being compiled into callers.
	 */
	public static final int abc_action_bar_title_item;

	public static final int abc_action_bar_up_container = 2131427329;

	public static final int abc_action_menu_item_layout;

	public static final int abc_action_menu_layout;

	public static final int abc_action_mode_bar = 2131427332;

	public static final int abc_action_mode_close_item_material;

	public static final int abc_activity_chooser_view = 2131427334;

	public static final int abc_activity_chooser_view_list_item = 2131427335;

	public static final int abc_alert_dialog_button_bar_material = 2131427336;

	public static final int abc_alert_dialog_material = 2131427337;

	public static final int abc_alert_dialog_title_material = 2131427338;

	public static final int abc_cascading_menu_item_layout;

	public static final int abc_dialog_title_material;

	public static final int abc_expanded_menu_layout;

	public static final int abc_list_menu_item_checkbox;

	public static final int abc_list_menu_item_icon;

	public static final int abc_list_menu_item_layout;

	public static final int abc_list_menu_item_radio;

	public static final int abc_popup_menu_header_item_layout;

	public static final int abc_popup_menu_item_layout;

	public static final int abc_screen_content_include = 2131427348;

	public static final int abc_screen_simple;

	public static final int abc_screen_simple_overlay_action_mode;

	public static final int abc_screen_toolbar;

	public static final int abc_search_dropdown_item_icons_2line;

	public static final int abc_search_view;

	public static final int abc_select_dialog_material = 2131427354;

	public static final int abc_tooltip;

	/**
	 * First field outside the abc_ run; its value 2131427375 leaves a gap after abc_tooltip's
	 * 2131427355.
	 */
	public static final int custom_dialog = 2131427375;

	public static final int notification_action = 2131427445;

	public static final int notification_action_tombstone = 2131427446;

	public static final int notification_template_custom_big = 2131427453;

	public static final int notification_template_icon_group = 2131427454;

	public static final int notification_template_part_chronometer = 2131427458;

	public static final int notification_template_part_time = 2131427459;

	public static final int select_dialog_item_material = 2131427461;

	public static final int select_dialog_multichoice_material = 2131427462;

	public static final int select_dialog_singlechoice_material = 2131427463;

	/**
	 * The only blank final outside the abc_ run. The static block sets it to 2131427464, one past
	 * select_dialog_singlechoice_material, so it cannot appear as a switch case label, while the
	 * fields above it that are set in their declarations can.
	 */
	public static final int support_simple_spinner_dropdown_item;

	static {
		// Assigns each blank final exactly once, in declaration order, when the class is first
		// initialized.
		abc_action_bar_title_item = 2131427328;
		abc_action_menu_item_layout = 2131427330;
		abc_action_menu_layout = 2131427331;
		abc_action_mode_close_item_material = 2131427333;
		abc_cascading_menu_item_layout = 2131427339;
		abc_dialog_title_material = 2131427340;
		abc_expanded_menu_layout = 2131427341;
		abc_list_menu_item_checkbox = 2131427342;
		abc_list_menu_item_icon = 2131427343;
		abc_list_menu_item_layout = 2131427344;
		abc_list_menu_item_radio = 2131427345;
		abc_popup_menu_header_item_layout = 2131427346;
		abc_popup_menu_item_layout = 2131427347;
		abc_screen_simple = 2131427349;
		abc_screen_simple_overlay_action_mode = 2131427350;
		abc_screen_toolbar = 2131427351;
		abc_search_dropdown_item_icons_2line = 2131427352;
		abc_search_view = 2131427353;
		abc_tooltip = 2131427355;
		support_simple_spinner_dropdown_item = 2131427464;
	}

}

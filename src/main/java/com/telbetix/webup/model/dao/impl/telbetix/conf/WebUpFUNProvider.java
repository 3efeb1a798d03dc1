/*
 * Supplies configured function strings by key from a properties resource that is loaded once, when
 * the class initializes. The static block calls readConfiguration, which fills a single static
 * Properties table shared by every instance, and getFUN only reads from that table. The public
 * string constants are the keys callers pass to getFUN, so each must match an entry in the
 * resource for a value to come back. Because the table is static, it is not part of the serialized
 * state, and a deserialized provider reads the same class-level table.
 */
package com.telbetix.webup.model.dao.impl.telbetix.conf;

import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebUpFUNProvider implements FUNProvider, Serializable {

    private static final long serialVersionUID = 1L;

    //contenitore variabili
    private static Properties properties;
    /**
     * This is a relative name, so Class.getResourceAsStream resolves it inside this class's
     * package directory on the classpath rather than at the classpath root.
     */
    private final static String FUN_FILE_NAME = "fun.properties";

    /**
     * These are lookup keys for getFUN; their values come from the properties resource, and a key
     * with no entry yields null.
     */
    public final static String TELBETIX_OAV = "telbetix_oav";
    public final static String LAYOUT_HANDLER = "layout_handler";
    public final static String SERVICE_FUNCTIONS = "service_functions";
    public final static String SCHEDA = "scheda";
    public final static String MULTIPLE_DEC = "multiple_dec";
    public final static String OBJECT = "object";
    public static final String UI_EXT_BUTTONS = "ui_ext_buttons";
    public final static String DEFAULT_SWIPE = "default_swipe";
    public final static String SWIPE = "swipe";
    public final static String MENU_LOA12 = "menu_loa12";
    public final static String APP_MODULES = "app_modules";
    public final static String CLOSE_EMULATOR ="close_emulator";
    public final static String KILL_EMULATOR ="kill_emulator";
    public final static String EXTRA_COLUMN ="extra_column";
    public final static String EXTRA_COLUMN_MENU_FIRST_LEVEL ="extra_column_menu_first_level";
    public final static String EXTRA_COLUMN_MENU ="extra_column_menu";
    public final static String CHECK_NOTIFICATION ="check_notification";
    public final static String GET_NOTIFICATION ="get_notification";
    public final static String CONF_INP = "conf_inp";
    public final static String COMBO_OBJ_LIST_JASER = "combo_obj_list_jaser";
    public final static String COMBO_OBJ_LIST_LOA10 = "combo_obj_list_loa10";
    public final static String COMBO_OBJ_LIST_SEA = "combo_obj_list_sea";
    public final static String AUTOC_DYN_SEARCH = "autoc_dyn_search";
    public final static String COMBO_DYN_SEARCH = "combo_dyn_search";
    public final static String COMBO_DYN_VER = "combo_dyn_ver";
    public final static String INPUTTEXT_OBJ_LIST_JASER = "inputtext_obj_list_jaser";
    public final static String INPUTTEXT_OBJ_LIST_SEA = "inputtext_obj_list_sea";
    public final static String OBJECT_DESCRIPTION = "object_description";
    public final static String OBJECTS_SEARCH = "objects_search";
    public final static String DEBUG_CONNECTION_METADATA = "debugConnectionMetadata";
    public final static String LOGIN_FUN = "loginFun";
    public final static String USER_CONFIGURATION = "user_configuration";
    public final static String INPUT_PANEL = "input_panel";
    public final static String POPUP_INIT_FUN = "popup_init_fun";
    public final static String TELBETIX_PROVIDER_VARIABLES = "telbetix_provider_variables";
    public final static String LAYOUT_DEFAULT_VALUES = "layout_default_values";
    public final static String PROTOTYPE_XML = "prototype_xml";
    public final static String PROTOTYPE_SCP = "prototype_scp";
    public final static String IMG_DEST = "img_dest";
    public final static String COPY_FILE_J1 = "copy_file_j1";
    public final static String COPY_FILE_J9 = "copy_file_j9";
    public final static String CLEAR_CACHE = "clear_cache";
    public final static String SCRIPT_TO_HTML = "script_to_html";
    public final static String STYLES_LOAD = "styles_load";
    public final static String FILTER_TAGS = "filter_tags";
    public final static String FILTER_TAG_REMOVE = "filter_tag_remove";
    public final static String SPL_SEARCH = "spl_search";
    public final static String SPL_MEM = "spl_mem";
    public static final String ESO_EXTENDED_PARMS = "eso_extended_parms";
    public static final String PING_FUN = "ping_fun";

    static {
        try {
            // A load failure is only logged at SEVERE and class initialization still completes, so
            // later lookups run against the table as readConfiguration left it.
            readConfiguration();
        } catch (IOException ex) {
            Logger.getLogger(WebUpFUNProvider.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void readConfiguration() throws IOException {
        // now we can read from the stream
        try (InputStream inputStream = WebUpFUNProvider.class.getResourceAsStream(FUN_FILE_NAME)) {
            // The table is created before the null check, so when the resource is absent it stays
            // empty and every getFUN call returns null.
            properties = new Properties();
            if (inputStream != null) {
                properties.load(inputStream);
            }
            
            
        }
    }

    @Override
    public String getFUN(String funKey) {
        // Unknown keys return null, and no default or expression evaluation is applied to the
        // stored value.
        return properties.getProperty(funKey);
    }

}

/*
 * Defines icon resource paths as string constants, each built by appending an SVG file name to one
 * shared base folder, so changing BASE_PATH moves every icon at once.
 */
package fr.valnoren.boot.ui.resource;

import lombok.experimental.UtilityClass;

/**
 * Basic icons.
 */
@UtilityClass
public class StandardIcons {
    /**
     * Ends with a slash so that each constant below can append a bare file name, for example
     * BASE_PATH + "create.svg" gives "/images/icons/create.svg"; dropping the slash would merge
     * the folder and the file names.
     */
    public static final String BASE_PATH = "/images/icons/";

    // CRUD

    public static final String CREATE = BASE_PATH + "create.svg";
    public static final String SHOW = BASE_PATH + "show.svg";
    public static final String EDIT = BASE_PATH + "edit.svg";
    public static final String SAVE = BASE_PATH + "save.svg";
    public static final String DELETE = BASE_PATH + "delete.svg";

    // Actions

    public static final String VALIDATE = BASE_PATH + "validate.svg";
    public static final String CANCEL = BASE_PATH + "cancel.svg";
    public static final String CLOSE = BASE_PATH + "close.svg";

    // Sorting

    public static final String SORT_DOWN = BASE_PATH + "sort-down.svg";
    public static final String SORT_UP = BASE_PATH + "sort-up.svg";

    // Files

    public static final String ATTACH = BASE_PATH + "attach.svg";
    public static final String DOWNLOAD = BASE_PATH + "download.svg";
    public static final String UPLOAD = BASE_PATH + "upload.svg";

    // Data

    public static final String UPDATE = BASE_PATH + "update.svg";
    public static final String SYNCHRONIZE = BASE_PATH + "synchronize.svg";
}

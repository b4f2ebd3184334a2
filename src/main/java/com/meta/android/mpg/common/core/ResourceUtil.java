/*
 * Looks up app resources by name instead of by generated constants, always searching the calling
 * context's own package, and wraps the common id, layout, style and string cases.
 */
package com.meta.android.mpg.common.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ResourceUtil {

  public static View inflateLayout(Context context, String viewName) {
    // Inflating with a null root returns the layout's own top view, unattached, and ignores that
    // view's layout parameters from XML.
    return LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, viewName), null);
  }

  public static int getId(Context context, String idName) {
    return ResourceUtil.getIdentifier(context, idName, "id");
  }

  public static int getLayoutId(Context context, String layoutName) {
    return ResourceUtil.getIdentifier(context, layoutName, "layout");
  }

  public static int getStyleId(Context context, String styleName) {
    return ResourceUtil.getIdentifier(context, styleName, "style");
  }

  public static int getStringId(Context context, String stringName) {
    return ResourceUtil.getIdentifier(context, stringName, "string");
  }

  public static String getStringValue(Context context, String stringName) {
    // A name that does not resolve gives id 0, and getString then throws
    // Resources.NotFoundException.
    return context.getString(ResourceUtil.getStringId(context, stringName));
  }

  public static String getFormattedString(Context context, String stringName, Object obj) {
    return context.getString(ResourceUtil.getStringId(context, stringName), obj);
  }

  /**
   * Returns 0 when no resource with that type and name exists.
   */
  public static int getIdentifier(Context context, String name, String defType) {
    return context.getResources().getIdentifier(name, defType, context.getPackageName());
  }
}

/*
 * Checks Android runtime permissions for an Activity, and for most groups asks for the whole group
 * as soon as one member is missing. Each checkAndRequest method walks its array and shows the
 * system dialog, through the Activity or a Fragment, at the first denial. It then returns false,
 * so the caller waits for the callback; true means every permission in the group is already
 * granted. checkCamera and checkStorage only report, while the request methods prompt without
 * checking first. Callers match the request code in the callback to learn which group was
 * answered.
 */
package com.sd.quantum.email.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

/**
 * Static helpers that check runtime permissions and ask for the missing ones. Grant results arrive
 * later in onRequestPermissionsResult (onActivityResult for requestStorage30), tagged with one of
 * the request codes below.
 */
public class PermissionManager
{
  /**
   * The request codes sent with each prompt have distinct values, so one callback can tell the
   * groups apart; STORAGE_CODE also tags the settings-screen result of requestStorage30.
   */
  public static final int LOCATION_CODE = 100;
  public static final int STORAGE_CODE = 200;
  public static final int CAMERA_CODE = 201;
  public static final int CONTACT_CODE = 300;
  public static final int PHONE_CODE = 400;
  public static final int RECORD_AUDIO = 500;
  public static final int ASSIGN_CODE = 600;
  public static final int SMS_CODE = 700;
  public static final int All_CODE = 50;

  //需要的权限
  public static final String[] location_permission = new String[]{
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION};

  public static final String[] storage_permission = new String[]{
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Because this group also holds both storage permissions, checkCamera returns true only when
   * storage is granted as well.
   */
  public static final String[] camera_permission = new String[]{
      Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  public static final String[] contact_permission = new String[]{
      Manifest.permission.READ_CONTACTS,
      Manifest.permission.WRITE_CONTACTS,
      Manifest.permission.GET_ACCOUNTS,};

  private static final String[] location_permissions = new String[]{
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
  };

  private static final String[] record_permissions =
          new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK};


  /**
   * Activity.checkSelfPermission and requestPermissions exist from API 23. The loop stops at the
   * first denial: with RECORD_AUDIO denied, both entries are requested under RECORD_AUDIO and
   * false is returned at once.
   */
  public static boolean checkAndRequestAudio(final Activity activity)
  {

    for (String permission : record_permissions)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        activity.requestPermissions(record_permissions, RECORD_AUDIO);
        return false;
      }
    }

    return true;
  }

  public static boolean checkAndRequestContact(final Activity activity)
  {

    for (String permission : contact_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        activity.requestPermissions(contact_permission, CONTACT_CODE);
        return false;
      }
    }
    return true;
  }

  /**
   * Checks through the Activity but requests through the Fragment, so the grant result is
   * delivered to that Fragment's onRequestPermissionsResult.
   */
  public static boolean checkAndRequestContactForFragment(final Activity activity, Fragment fragment)
  {

    for (String permission : contact_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        fragment.requestPermissions(contact_permission, CONTACT_CODE);
        return false;
      }
    }
    return true;
  }

  public static boolean checkAndRequestLocation(final Activity activity)
  {

    for (String permission : location_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        // Asks for location_permissions, the private array holding the same two entries as the
        // checked location_permission.
        activity.requestPermissions(location_permissions, LOCATION_CODE);
        return false;
      }
    }
    return true;
  }

  public static boolean checkAndRequestLocationForFragment(final Activity activity, Fragment fragment)
  {

    for (String permission : location_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        fragment.requestPermissions(location_permissions, LOCATION_CODE);
        return false;
      }
    }
    return true;
  }


  public static boolean checkAndRequestStorage(final Activity activity)
  {

    for (String permission : storage_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        // Delegates so that the prompt carries STORAGE_CODE, the same code a direct caller of
        // requestStorage sees.
        requestStorage(activity);
        return false;
      }
    }
    return true;
  }

  /**
   * Only reports and shows no dialog, so a caller that gets false must call requestCamera to
   * prompt.
   */
  public static boolean checkCamera(final Activity activity)
  {

    for (String permission : camera_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {

        return false;
      }
    }
    return true;
  }

  public static boolean checkStorage(final Activity activity)
  {

    for (String permission : storage_permission)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {

        return false;
      }
    }
    return true;
  }


  /**
   * The result arrives under ASSIGN_CODE whatever the group. An empty array, or one that is
   * already fully granted, shows nothing, and since nothing is returned the caller cannot tell
   * whether a dialog opened.
   */
  public static void requestAssignPermissions(Activity activity, String[] permissions)
  {
    for (String permission : permissions)
    {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
      {
        activity.requestPermissions(permissions, ASSIGN_CODE);
        return;
      }
    }
  }

  /**
   * Prompts even when all three are already granted; in that case the system reports them as
   * granted in the callback without showing a dialog.
   */
  public static void requestCamera(Activity activity)
  {
    activity.requestPermissions(camera_permission, CAMERA_CODE);
  }

  public static void requestStorage(Activity activity)
  {
    activity.requestPermissions(storage_permission, STORAGE_CODE);
  }

  /**
   * MANAGE_EXTERNAL_STORAGE exists only from API 30 (R) and is granted on a settings screen, so
   * this opens that screen. On older devices this does nothing, and no result callback follows.
   */
  public static void requestStorage30(Activity activity)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
    {
      Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
          Uri.parse("package:" + activity.getPackageName()));
      activity.startActivityForResult(intent, STORAGE_CODE);
    }
  }

}

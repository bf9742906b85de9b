/*
 * Routes numbered requests from native code to Android and activity services through one static
 * dispatcher, SendCommand. Each case reaches the running activity through
 * GameActivity.GetContext(), and for sign-in, leaderboards, posting and saves it goes through the
 * helpers returned by GetGms() and GetFB(). All commands share one fixed argument list, and each
 * case reads only what it needs: width and height carry integer payloads and message carries text.
 * The result is -1 when there is nothing to report, 1 for a true yes/no answer, or a measured
 * number for memory and width queries.
 */
package com.dratalor.natives;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;

import com.dratalor.main.GameActivity;

public class NDK_JavaLink 
{    
    /**
     * These codes are matched against the integer that native code passes as command, so both
     * sides must agree on each value. A code with no case here falls out of the switch and yields
     * -1.
     */
    static final int CMD_FINISH_TASK            = 1;
    static final int CMD_GET_RAM_SIZE           = 2;
    static final int CMD_SET_WND_WIDTH          = 3;
    static final int CMD_GET_WND_WIDTH_SAVED    = 4;
    static final int CMD_GET_WND_WIDTH_NATIVE   = 5;
    static final int CMD_HIDE_NATIVE_KEYBOARD   = 6;
    static final int CMD_SHOW_NATIVE_KEYBOARD   = 7;
    static final int CMD_IS_NATIVE_KEYBOARD_UP  = 8;
    static final int CMD_GMS_LOGIN              = 9;
    static final int CMD_GMS_CONNECT            = 10;
    static final int CMD_GMS_AUTHENTICATED      = 11;
    static final int CMD_GMS_SHOW_LEADERBOARD   = 12;
    static final int CMD_GMS_SHOW_ACHIEVEMENTS  = 13;
    static final int CMD_GMS_UPDATE_LEADERBOARD = 14;
    static final int CMD_GMS_UPDATE_ACHIEVEMENTS= 15;
    static final int CMD_FACEBOOK_CAN_POST      = 16;
    static final int CMD_FACEBOOK_AUTHENTICATE  = 17; 
    static final int CMD_FACEBOOK_AUTHENTICATED = 18; 
    static final int CMD_FACEBOOK_PUBLISH_SCREENSHOT = 19; 
    static final int CMD_FACEBOOK_PUBLISH_AUTHENTICATE = 20;
    static final int CMD_SIGNOUT_SOCIAL_SERVICES = 21;
    static final int CMD_EXEC_PURCHASE          = 22;  
    static final int CMD_RESTOREALL             = 23;  
    static final int CMD_GMS_GET_INFO           = 24;
    static final int CMD_GMS_SAVE_SNAPSHOT      = 25;
    static final int CMD_GMS_LOAD_SNAPSHOT      = 26;

    /**
     * Calls straight into the activity on whichever thread invoked it. Yes/no queries return 1 for
     * true and break to the shared -1 for false, so callers must test for 1 rather than for
     * nonzero.
     */
    public static int SendCommand(int command, String message, String title, String subtitle, int width, int height, int slot, float r, float g, float b )
    {
        switch(command)
        {
            case CMD_FINISH_TASK:
            {
                // finishAffinity closes this activity and those beneath it in the task; -1 signals
                // that there is no result.
                GameActivity.GetContext().finishAffinity();
                return -1;
            }

            case CMD_GET_RAM_SIZE:
            {
                ActivityManager activityManager = (ActivityManager)GameActivity.GetContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is in bytes, and shifting right by 20 divides by 1,048,576, so
                // 4,294,967,296 bytes becomes 4096. The caller receives whole mebibytes, with any
                // remainder dropped.
                return (int)(memoryInfo.totalMem >> 20);
            }
            
            case CMD_SET_WND_WIDTH:
            {
                SharedPreferences settings;
                SharedPreferences.Editor editor;

                // The preferences file is named after the package, and the saved read below must
                // use the same name and key.
                settings = GameActivity.GetContext().getSharedPreferences(GameActivity.GetContext().getPackageName(), Context.MODE_PRIVATE);

                editor = settings.edit();                        
                // The width argument is saved as the preferred resolution. apply() updates the
                // in-memory preferences at once and writes to disk in the background, so a later
                // CMD_GET_WND_WIDTH_SAVED in the same process already sees the value.
                editor.putInt(GameActivity.GetKeyResolution(), width);       
                editor.apply();
    
                return -1;
            }

            case CMD_GET_WND_WIDTH_SAVED:
            {
                SharedPreferences settings;

                settings = GameActivity.GetContext().getSharedPreferences(GameActivity.GetContext().getPackageName(), Context.MODE_PRIVATE);
                // Returns -1 when no width was ever saved, which is also the value other commands
                // use for no result.
                return settings.getInt(GameActivity.GetKeyResolution(), -1);
            }

            case CMD_GET_WND_WIDTH_NATIVE:
            {
                Point size;
                Display display; 
    
                display = GameActivity.GetContext().getWindowManager().getDefaultDisplay();
                size = new Point();
                display.getRealSize(size);

                // getRealSize reports the full display including system bars. Taking the larger
                // side makes the result independent of orientation: 1080 by 2340 gives 2340 in
                // both portrait and landscape.
                return Math.max(size.x, size.y);
            }

            case CMD_HIDE_NATIVE_KEYBOARD:
            {
                GameActivity.GetContext().ShowSystemKeyboard(false, false, -1); 
                return -1;
            }

            case CMD_SHOW_NATIVE_KEYBOARD:
            {
                // Showing passes width through as the third argument, while hiding passes -1
                // instead.
                GameActivity.GetContext().ShowSystemKeyboard(true, true, width);
                return -1;
            }

            case CMD_IS_NATIVE_KEYBOARD_UP:
            {
                final boolean osVisible = GameActivity.GetContext().IsKeyboardVisible();
                if (osVisible)
                    return 1;
                break;
            }

            case CMD_GMS_LOGIN:
            {
                 GameActivity.GetContext().GetGms().beginUserInitiatedSignIn();
                 break;
            }

            case CMD_GMS_CONNECT:
            {
                 GameActivity.GetContext().GetGms().beginSystemInitiatedSignIn();
                 break;
            }

            case CMD_GMS_AUTHENTICATED:
            {
                final boolean isSignedIn = GameActivity.GetContext().GetGms().isSignedIn();
                if (isSignedIn)
                    return 1;
                break;
            }


            case CMD_GMS_SHOW_LEADERBOARD:
            {
                 GameActivity.GetContext().GetGms().ShowLeaderboard();
                 break;
            }

            case CMD_GMS_SHOW_ACHIEVEMENTS:
            {
                 GameActivity.GetContext().GetGms().ShowAchievements();
                 break;
            }

            case CMD_GMS_UPDATE_LEADERBOARD:
            {
                 // width and height are reused here as the two integers that the leaderboard
                 // update takes.
                 GameActivity.GetContext().GetGms().UpdateLeaderboard(width, height);
                 break;
            }

            case CMD_GMS_UPDATE_ACHIEVEMENTS:
            {
                 // width carries the single integer that the achievement update takes.
                 GameActivity.GetContext().GetGms().UpdateAchievements(width);
                 break;
            }

            case CMD_FACEBOOK_CAN_POST:
            {
                final boolean canPublish = GameActivity.GetContext().GetFB().HasPublishPermission();
                if (canPublish)
                    return 1;
                break;
            }

            case CMD_FACEBOOK_AUTHENTICATE:
            {
                GameActivity.GetContext().GetFB().UserLogin();
                 break;
            }

            case CMD_FACEBOOK_AUTHENTICATED:
            {
                final boolean authenticated = GameActivity.GetContext().GetFB().UserAuthenticated();
                if (authenticated)
                    return 1;
                break;
            }

            case CMD_FACEBOOK_PUBLISH_SCREENSHOT:
            {
                // The activity captures the screenshot first, and the resulting bitmap is passed
                // straight to the posting helper.
                Bitmap bmp = GameActivity.GetContext().TakeScreenShot();
                GameActivity.GetContext().GetFB().PublishScreenShot(bmp);
                break;
            }

            case CMD_FACEBOOK_PUBLISH_AUTHENTICATE:
            {
                GameActivity.GetContext().GetFB().LoginForPost();
                break;
            }

            case CMD_SIGNOUT_SOCIAL_SERVICES:
            {
                // Signs out of both social services in one command: the FB helper logs out first,
                // then GMS disconnects.
                GameActivity.GetContext().GetFB().Logout();
                GameActivity.GetContext().GetGms().disconnect();
                break;
            }

            case CMD_EXEC_PURCHASE:
            {
                // message carries the purchase request text; the restore command below takes no
                // argument.
                GameActivity.GetContext().ExecPurchase(message);
                break;
            }

            case CMD_RESTOREALL:
            {
                GameActivity.GetContext().RestorePurchases();
                break;
            }

            case CMD_GMS_GET_INFO:
            {
                GameActivity.GetContext().GetGms().OnAuthSuccess();
                break;
            }

            case CMD_GMS_SAVE_SNAPSHOT:
            {
                // message carries the settings text to save, while loading takes no argument.
                // Neither returns data here, so both fall through to -1.
                GameActivity.GetContext().GetGms().SaveSettings(message);
                break;
            }

            case CMD_GMS_LOAD_SNAPSHOT:
            {
                GameActivity.GetContext().GetGms().LoadSettings();
                break;
            }
        }
        // Shared exit for action commands, false answers and unknown codes alike.
        return -1;
    }
}

/*
 * Opens screens whose classes are looked up by tag through RouterT.getClassByTag, so callers never
 * reference the target activity classes directly. The nested launchers build an explicit Intent,
 * attach extras and call startActivity on the given context. The nested builders only add extras
 * to an Intent the caller already made and return that same instance, so calls can be chained. No
 * state is kept between calls. Extra keys are plain string literals that receiving screens must
 * read exactly, and one idea often travels under different keys, such as "key_unit_id", "unitId"
 * and "unit_id".
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.content.Intent;

import com.evdanix.module_library.application.RouterT;

public class ActivityIntents {

    /**
     * Passes target unchanged under "target"; a null target is still put as a null extra.
     */
    public static class CoursePurchaseLauncher {
        public static void launch(Context context, String target) {
            Intent intent = new Intent(context, RouterT.getClassByTag("CoursePurchaseActivity"));
            intent.putExtra("target", target);
            context.startActivity(intent);
        }
    }

    public static class MainLauncher {
        public static void launch(Context context, boolean fromPurchase) {
            Intent intent = new Intent(context, RouterT.getClassByTag("MainActivity"));
            intent.putExtra("key_from_purchase", fromPurchase);
            context.startActivity(intent);
        }
    }

    public static class PracticeLauncher {
        /**
         * Unit and level travel as int extras here ("key_unit_id", "key_level"), while the detail
         * builders below carry the level as a String under "key_level_id", so a receiver must read
         * each key with the type its sender used.
         */
        public static void launch(Context context, int unitId, boolean fromCollection, int level, boolean itemExperience) {
            Intent intent = new Intent(context, RouterT.getClassByTag("PracticeActivity"));
            intent.putExtra("key_unit_id", unitId);
            intent.putExtra("fromCollection", fromCollection);
            intent.putExtra("key_level", level);
            intent.putExtra("experienceCourse", itemExperience);
            context.startActivity(intent);
        }
    }

    public static class EntranceLauncher {
        /**
         * Uses the same "key_unit_id", "key_level" and "experienceCourse" keys as PracticeLauncher
         * and adds "key_unit_serial_id" and "experience_day".
         */
        public static void launch(Context context, int unitId, int unitSerialId, int currentLevel, boolean itemExperience, int experience_day) {
            Intent intent = new Intent(context, RouterT.getClassByTag("EntranceActivity"));
            intent.putExtra("key_unit_id", unitId);
            intent.putExtra("key_level", currentLevel);
            intent.putExtra("key_unit_serial_id", unitSerialId);
            intent.putExtra("experienceCourse", itemExperience);
            intent.putExtra("experience_day", experience_day);
            context.startActivity(intent);
        }
    }

    public static class LearnDetailIntentBuilder {

        /**
         * Fills the caller's intent in place and returns it; start is stored as the String extra
         * "unitId", and the experience flag uses "key_experience_course" rather than the
         * "experienceCourse" key the launchers use. The target class is not set here, so the
         * caller must already have set it.
         */
        public static Intent putLearnDetailExtras(Intent detailIntent, String start, boolean learnFlag, String unitUnlockValue, int unitSerialId, String levelId, boolean isExperience, int experienceDay) {
            detailIntent.putExtra("unitId", start);
            detailIntent.putExtra("isFromLearnDetail", learnFlag);
            detailIntent.putExtra("key_unit_unlock_value", unitUnlockValue);
            detailIntent.putExtra("key_unit_serial_id", unitSerialId);
            detailIntent.putExtra("key_level_id", levelId);
            detailIntent.putExtra("key_experience_course", isExperience);
            detailIntent.putExtra("experience_day", experienceDay);
            return detailIntent;
        }
    }

    public static class SongDetailIntentBuilder {

        /**
         * Writes the same seven detail keys as putLearnDetailExtras with the same meanings, plus
         * the song's file path, disc image, web voice path, name, id and share id and type; an
         * extra already on the intent under any of these keys is replaced.
         */
        public static Intent putSongDetailExtras(Intent secondLearnDetailIntent,
                                                 String start,
                                                 String musicPath,
                                                 String item_pic,
                                                 String webVoicePath,
                                                 String songName,
                                                 int songId,
                                                 boolean learnFlag,
                                                 String unitUnlockValue,
                                                 int unitSerialId,
                                                 String levelId,
                                                 int shareSongId, String shareType,
                                                 boolean isExperience, int experienceDay) {
            secondLearnDetailIntent.putExtra("unitId", start);
            secondLearnDetailIntent.putExtra("musicFilePath", musicPath);
            secondLearnDetailIntent.putExtra("discImageUrl", item_pic);
            secondLearnDetailIntent.putExtra("webVoicePath", webVoicePath);
            secondLearnDetailIntent.putExtra("songName", songName);
            secondLearnDetailIntent.putExtra("songId", songId);
            secondLearnDetailIntent.putExtra("isFromLearnDetail", learnFlag);
            secondLearnDetailIntent.putExtra("key_unit_unlock_value", unitUnlockValue);
            secondLearnDetailIntent.putExtra("key_unit_serial_id", unitSerialId);
            secondLearnDetailIntent.putExtra("key_level_id", levelId);
            secondLearnDetailIntent.putExtra("shared_song_id", shareSongId);
            secondLearnDetailIntent.putExtra("shared_type", shareType);
            secondLearnDetailIntent.putExtra("key_experience_course", isExperience);
            secondLearnDetailIntent.putExtra("experience_day", experienceDay);
            return secondLearnDetailIntent;
        }
    }

    public static class SongIntentBuilder {
        /**
         * The flag becomes an action string: true gives "playSong" and false gives "recordSong",
         * so the receiver checks "action" rather than a boolean.
         */
        public static Intent putSongExtras(Intent intent, int songId, boolean accuracySong) {
            intent.putExtra("songId", songId);
            intent.putExtra("action", accuracySong ? "playSong" : "recordSong");
            return intent;
        }
    }

    public static class WebIntentBuilder {
        /**
         * Adds only "key_url"; the target screen must already be set on the intent.
         */
        public static Intent putUrl(Intent intent, String url) {
            intent.putExtra("key_url", url);
            return intent;
        }
    }

    public static class WatchCartoonsLauncher {

        /**
         * fromCollection is stored under "show_complete_dialog", not "fromCollection", the level
         * arrives as a String for "key_level_id", and pid becomes the int "unit_id".
         */
        public static Intent putWatchCartoonsExtras(Intent watchCartoonsIntent,
                                                    int pid,
                                                    boolean fromCollection,
                                                    String mCurrentLevel,
                                                    int mUnitSerialId,
                                                    String mUnitUnlockValue,
                                                    boolean isExperienceCourse, int experience_day,
                                                    boolean showPlayButton) {

            watchCartoonsIntent.putExtra("unit_id", pid);
            watchCartoonsIntent.putExtra("show_complete_dialog", fromCollection);
            watchCartoonsIntent.putExtra("key_level_id", mCurrentLevel);
            watchCartoonsIntent.putExtra("key_unit_serial_id", mUnitSerialId);
            watchCartoonsIntent.putExtra("key_unit_unlock_value", mUnitUnlockValue);
            watchCartoonsIntent.putExtra("experienceCourse", isExperienceCourse);
            watchCartoonsIntent.putExtra("experience_day", experience_day);
            watchCartoonsIntent.putExtra("KEY_SHOW_PLAY_BUTTON", showPlayButton);
            return watchCartoonsIntent;
        }

        /**
         * Unlike putWatchCartoonsExtras, this path always sets "fromCollection" to true and
         * "experienceCourse" to false and sends no level, serial or unlock extras, so the
         * receiving screen finds those absent.
         */
        public static void launch(Context context, int pid) {
            Intent intent = new Intent(context, RouterT.getClassByTag("WatchCartoonsActivity"));

            intent.putExtra("unit_id", pid);
            intent.putExtra("fromCollection", true);
            intent.putExtra("experienceCourse", false);
            context.startActivity(intent);
        }
    }

    public static class PictureBookQrResultLauncher {

        public static void launch(Context context, int itemId) {
            Intent intent = new Intent();
            // getClassByTag may give null here; then the method returns without starting anything,
            // so an unregistered tag opens no screen and reports nothing.
            Class picAty = RouterT.getClassByTag("PictureBookQRScanResultActivity");
            if (picAty != null) {
                intent.putExtra("ItemId", itemId);
                intent.setClass(context, picAty);
                context.startActivity(intent);
            }
        }
    }

    public static class WordCardDetailLauncher {
        public static void launch(Context context, int itemId, int scanType) {
            Class wordCardAty = RouterT.getClassByTag("WordCardDetailActivity");
            Intent wordIntent = new Intent();
            wordIntent.setClass(context, wordCardAty);
            // Marks the detail screen as reached from a QR scan and passes the scan kind alongside
            // the item id.
            wordIntent.putExtra("intent_qr_code", true);
            wordIntent.putExtra("intent_qr_code_type", scanType);
            wordIntent.putExtra("ItemId", itemId);
            context.startActivity(wordIntent);
        }
    }

    public static class PassThroughIntentBuilder {
        /**
         * Returns its argument unchanged with no extras, so it can stand where another builder
         * would be called.
         */
        public static Intent passThrough(Intent intent) {
            return intent;
        }
    }

    public static class PlanetListLauncher {
        public static void launch(Context context, int level, boolean experience) {
            Intent intent = new Intent();
            Class planetListClass = RouterT.getClassByTag("PlanetListActivity");
            // Same null guard as the picture-book launcher; the extras use "Level" and
            // "is_experience", keys distinct from those other launchers use for level and
            // experience.
            if (planetListClass != null) {

                intent.putExtra("Level", level);
                intent.putExtra("is_experience", experience);
                intent.setClass(context, planetListClass);
                context.startActivity(intent);
            }
        }
    }
}

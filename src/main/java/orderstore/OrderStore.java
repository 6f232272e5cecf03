/*
 * Thin wrappers over the private "ald_game_order" SharedPreferences file, which maps each order
 * key to its JSON text.
 */
package orderstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class OrderStore {

    public static Map getAllOrders(Context context){
        SharedPreferences preferences = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        // Returns every key in the file; callers treat the keys as order ids.
        return preferences.getAll();
    }

    public static String getOrder(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void deleteOrder(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        // commit writes synchronously, so the removal reaches disk before the method returns; its
        // result is ignored.
        preferences.edit().remove(key).commit();
    }

    public static boolean putOrder(Context context, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences("ald_game_order", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // Returns false if the write to disk failed.
        return editor.commit();
    }
}

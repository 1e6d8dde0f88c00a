/*
 * Gson shapes for event descriptions. UpdateEntity.Type numbers its constants from 1, so 1 is
 * group_type_changed and 2 is group_max_member_count_changed. getTypeFromValue gives null for
 * anything else, including 0, which is what a missing type field parses to.
 */
package cn.jpush.im.android.tasks;

public class JsonModels {
    public static class UpdateEntity {
        public int type;
        public String result;

        public enum Type {
            group_type_changed, group_max_member_count_changed;

            public int getValue() {
                return ordinal() + 1;
            }

            // null when unknown
            public static Type getTypeFromValue(int value) {
                for (Type type : values()) {
                    if (type.getValue() == value) {
                        return type;
                    }
                }
                return null;
            }
        }
    }
}

/*
 * Immutable result of a runtime permission request: one permission's name, whether it was granted,
 * and whether a rationale should be shown. The list constructor folds several results into one by
 * running small blocking RxJava pipelines over the list, so it returns only after the whole list
 * has been read. equals and hashCode both cover all three fields, so two results match only when
 * the name and both flags agree.
 */
package com.evdanix.module_library.h;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.List;

public class Permission {
    public final String name;

    public final boolean granted;

    public final boolean shouldShowRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRequestPermissionRationale;
    }

    /**
     * Aggregates a batch. Names become one comma-separated string, granted is true only if every
     * entry is granted, and shouldShowRationale is true if any entry asks for it. For [A granted,
     * B denied with rationale] the result is name "A, B", granted false, rationale true. An empty
     * list gives an empty name, granted true and rationale false.
     */
    public Permission(List<Permission> permissions) {
        this.name = joinNames(permissions);
        this.granted = anyGranted(permissions);
        this.shouldShowRationale = anyShouldShowRationale(permissions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRationale != that.shouldShowRationale) return false;
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Standard 31-multiplier mix. For a name hash h, granted true and rationale false, the
        // result is (31*h + 1)*31 + 0 = 961*h + 31.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRationale +
                '}';
    }

    private String joinNames(List<Permission> permissions) {
        return Observable.fromIterable(permissions)
                .map(new Function<Permission, String>() {
                    @Override
                    public String apply(Permission permission) {
                        return permission.name;
                    }
                })
                .collectInto(new StringBuilder(), new io.reactivex.functions.BiConsumer<StringBuilder, String>() {
                    @Override
                    public void accept(StringBuilder s, String s2) {
                        // The first name goes in bare and every later one gets a ", " prefix, so
                        // no separator leads or trails.
                        if (s.length() == 0) {
                            s.append(s2);
                        } else {
                            s.append(", ").append(s2);
                        }
                    }
                })
                .blockingGet().toString();
    }

    private Boolean anyGranted(List<Permission> permissions) {
        return Observable.fromIterable(permissions)
                .all(new Predicate<Permission>() {
                    @Override
                    public boolean test(Permission permission) {
                        return permission.granted;
                    }
                })
                .blockingGet();
    }

    private Boolean anyShouldShowRationale(List<Permission> permissions) {
        return Observable.fromIterable(permissions)
                .any(new Predicate<Permission>() {
                    @Override
                    public boolean test(Permission permission) {
                        return permission.shouldShowRationale;
                    }
                })
                .blockingGet();
    }
}

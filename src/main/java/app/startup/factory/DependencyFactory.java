/*
 * Contract to build a T from a Context and to report a list of DependencyFactory classes.
 */
package app.startup.factory;

import android.content.Context;

import java.util.List;

public interface DependencyFactory<T> {

  T create(Context context);

  List<Class<? extends DependencyFactory<?>>> getDependencies();
}

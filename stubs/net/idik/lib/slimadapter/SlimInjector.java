// Stand-in for SlimAdapter (not served): binds one item to its row; Java so that the raw IViewInjector parameter accepts the callers' differing overrides.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}

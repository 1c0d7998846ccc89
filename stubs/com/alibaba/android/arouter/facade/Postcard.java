// Stand-in for ARouter's Postcard: a route request (path, group, extras) and what the route table found for it.
package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.os.Bundle;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard extends RouteMeta {
    private Bundle mBundle;
    private IProvider provider;
    private boolean greenChannel;

    public Postcard(String path, String group) {
        this(path, group, null);
    }

    public Postcard(String path, String group, Bundle bundle) {
        setPath(path);
        setGroup(group);
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public Bundle getExtras() {
        return mBundle;
    }

    public IProvider getProvider() {
        return provider;
    }

    public Postcard setProvider(IProvider provider) {
        this.provider = provider;
        return this;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public Postcard greenChannel() {
        greenChannel = true;
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    public Object navigation(Context context) {
        return ARouter.getInstance().navigation(context, this, -1, null);
    }

    @Override
    public String toString() {
        return "Postcard{path='" + getPath() + "', group='" + getGroup() + "', extras=" + mBundle + "}";
    }
}

// Stand-in for ARouter's PathReplaceService: an app service that may rewrite paths.
package com.alibaba.android.arouter.facade.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PathReplaceService extends IProvider {
    String forString(String path);
}

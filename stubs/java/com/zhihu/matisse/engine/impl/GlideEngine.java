// Stand-in for Matisse's GlideEngine (com.zhihu.matisse fork). The stand-in hands picking to
// Android's own picker, which draws its own thumbnails, so the engine has nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}

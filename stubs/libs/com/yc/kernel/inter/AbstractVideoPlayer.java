// Stand-in for YCVideoPlayer's kernel (com.yc.kernel.inter.AbstractVideoPlayer): only a type bound here.
package com.yc.kernel.inter;

public abstract class AbstractVideoPlayer {
}

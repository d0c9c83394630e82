package com.bravinex.framework.kotlin.utils

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * 毛玻璃效果，radius为模糊半径
 */
class MyBlurTransformation(radius: Int) : BlurTransformation(radius)

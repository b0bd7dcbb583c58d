package effects

import reader.PageEffect

/** The page-turn modes by the number the reader's mode buttons carry (4 平移, 3 覆盖, 2 仿真, 5 滚动, 7 曲面). */
object PageEffects {
    @JvmStatic
    fun fromIndex(index: Int): PageEffect = PageEffect(if (index in listOf(2, 3, 4, 5, 7)) index else 4)
}

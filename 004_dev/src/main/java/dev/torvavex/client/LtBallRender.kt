/*
 * Draws a ball model for an item id through Cobblemon model classes that are reached only by
 * reflection. init() runs once, on the first draw, and caches method and constructor handles plus
 * context key objects. Each caller key gets its own FloatingState and last-draw timestamp, so
 * animations advance separately per key. Ball lookups are cached by item id. draw() builds a fresh
 * render context for each call and afterwards puts back the model's previous context and current
 * state.
 */
package dev.torvavex.client

import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.HashMap
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608

/**
 * 用 Cobblemon 的渲染器绘制精灵球 3D 模型（网格 + 自己的贴图）。
 *
 * 所需方法一律 method(cls, name, paramCount) 反射动态取。
 * 任何失败都让 draw() 返回 false。
 */
@Environment(EnvType.CLIENT)
object LtBallRender {
    /**
     * inited is set before any lookup, and clear() touches neither flag, so a failed init is never
     * retried and draw keeps returning false.
     */
    private var inited = false
    private var ok = false

    private var repo: Any? = null
    private var mGetPoser: Method? = null
    private var mGetTexture: Method? = null
    private var rcCtor: Constructor<*>? = null
    private var mPut: Method? = null
    /**
     * kTexture, kAspects, kRenderState and kPosable are the key objects returned by the
     * RenderContext companion getters and are passed to put().
     */
    private var kTexture: Any? = null
    private var kAspects: Any? = null
    private var kRenderState: Any? = null
    private var kPosable: Any? = null
    private var worldState: Any? = null
    private var floatingCtor: Constructor<*>? = null
    private var poseNone: Any? = null

    private var mSetContext: Method? = null
    private var mGetContext: Method? = null
    private var mGetCurrentState: Method? = null
    private var mSetCurrentStateModel: Method? = null
    private var mApplyAnim: Method? = null
    private var mRender: Method? = null

    private var mSetModel: Method? = null
    private var mSetAspects: Method? = null
    private var mSetPose: Method? = null
    private var mUpdateTicks: Method? = null

    private var mGetPokeBall: Method? = null
    private var mBallName: Method? = null

    /**
     * Searches public methods, inherited ones included, and returns the first whose name matches;
     * params -1 accepts any arity. If several overloads share a name and count, the one picked
     * depends on getMethods order.
     */
    private fun method(cls: Class<*>, name: String, params: Int = -1): Method? =
        cls.methods.firstOrNull { it.name == name && (params < 0 || it.parameterCount == params) }

    private fun init() {
        if (inited) return
        inited = true
        try {
            // A missing class or field throws here and the catch leaves ok false.
            val repoCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository")
            repo = repoCls.getField("INSTANCE").get(null)
            mGetPoser = method(repoCls, "getPoser", 2)
            mGetTexture = method(repoCls, "getTexture", 2)

            val rcCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext")
            rcCtor = rcCls.getConstructor()
            mPut = method(rcCls, "put", 2)

            val companion = rcCls.getField("Companion").get(null)
            val cc = companion.javaClass
            kTexture = method(cc, "getTEXTURE")?.invoke(companion)
            kAspects = method(cc, "getASPECTS")?.invoke(companion)
            kRenderState = method(cc, "getRENDER_STATE")?.invoke(companion)
            kPosable = method(cc, "getPOSABLE_STATE")?.invoke(companion)

            val rsCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext\$RenderState")
            worldState = rsCls.getField("WORLD").get(null)

            floatingCtor = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.FloatingState").getConstructor()
            val poseTypeCls = Class.forName("com.cobblemon.mod.common.entity.PoseType")
            poseNone = poseTypeCls.getField("NONE").get(null)

            val modelCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.PosableModel")
            mSetContext = method(modelCls, "setContext", 1)
            mGetContext = method(modelCls, "getContext", 0)
            mGetCurrentState = method(modelCls, "getCurrentState", 0)
            mSetCurrentStateModel = method(modelCls, "setCurrentState", 1)
            mApplyAnim = method(modelCls, "applyAnimations", 7)
            mRender = method(modelCls, "render", 6)

            val stateCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.PosableState")
            mSetModel = method(stateCls, "setCurrentModel", 1)
            mSetAspects = method(stateCls, "setCurrentAspects", 1)
            mSetPose = method(stateCls, "setPoseToFirstSuitable", 1)
            mUpdateTicks = method(stateCls, "updatePartialTicks", 1)

            val ballsCls = Class.forName("com.cobblemon.mod.common.api.pokeball.PokeBalls")
            mGetPokeBall = ballsCls.methods.firstOrNull { it.name == "getPokeBall" && it.parameterCount == 1 }
            val pbCls = Class.forName("com.cobblemon.mod.common.pokeball.PokeBall")
            mBallName = method(pbCls, "getName", 0)

            // Only these handles are required. The remaining ones (getContext, getCurrentState,
            // setCurrentState, applyAnimations, setPoseToFirstSuitable, updatePartialTicks) are
            // called inside their own try or with ?., so a missing one only skips that step.
            ok = listOf<Any?>(
                repo, mGetPoser, mGetTexture, rcCtor, mPut,
                kTexture, kAspects, kRenderState, kPosable, worldState,
                floatingCtor, mSetContext, mRender, mSetModel, mSetAspects,
                mGetPokeBall, mBallName
            ).all { it != null }
        } catch (_: Throwable) {
            ok = false
        }
    }

    private val states = HashMap<String, Any>()
    private val lastNano = HashMap<String, Long>()

    /**
     * getOrPut treats a stored null as absent, so an id that resolved to no ball is looked up
     * again on every draw.
     */
    private val ballCache = HashMap<String, Any?>()

    private fun ballOf(id: String): Any? = ballCache.getOrPut(id) {
        // An id string that fails to parse, or an invoke that throws, yields null rather than
        // propagating.
        try { mGetPokeBall!!.invoke(null, class_2960.method_60654(id)) } catch (_: Throwable) { null }
    }

    private fun stateFor(key: String): Any? {
        states[key]?.let { return it }
        // A failed construction is not stored, so the next call for this key tries again.
        val created = try { floatingCtor!!.newInstance() } catch (_: Throwable) { return null }
        states[key] = created
        return created
    }

    /** 渲染 itemId 对应精灵球的 3D 模型；key 区分各自的动画状态。 */
    fun draw(matrices: class_4587, vcp: class_4597, light: Int, itemId: String, key: String, scale: Float): Boolean {
        init()
        if (!ok || itemId.isBlank()) return false
        return try {
            val ball = ballOf(itemId) ?: return false
            val name = mBallName!!.invoke(ball) as? class_2960 ?: return false
            val state = stateFor(key) ?: return false
            // The poser and texture are both looked up from the ball's name together with this
            // key's state.
            val model = mGetPoser!!.invoke(repo, name, state) ?: return false
            val texture = mGetTexture!!.invoke(repo, name, state) as? class_2960 ?: return false

            // These are saved so the finally block can hand the model back with the context and
            // state it had before this draw.
            val oldCtx = try { mGetContext?.invoke(model) } catch (_: Throwable) { null }
            val oldState = try { mGetCurrentState?.invoke(model) } catch (_: Throwable) { null }

            val ctx = rcCtor!!.newInstance()
            mSetContext!!.invoke(model, ctx)
            mPut!!.invoke(ctx, kTexture, texture)
            mPut!!.invoke(ctx, kAspects, emptySet<Any>())
            mPut!!.invoke(ctx, kRenderState, worldState)
            mPut!!.invoke(ctx, kPosable, state)

            mSetModel!!.invoke(state, model)
            mSetAspects!!.invoke(state, emptySet<Any>())
            try { mSetPose!!.invoke(state, poseNone) } catch (_: Throwable) {}

            val now = System.nanoTime()
            val last = lastNano[key]
            // Elapsed time is converted at 20 ticks per second and clamped to 0..5. On the first
            // draw for a key, last is null, so the result is 0. A 50 ms gap gives 1.0. A 1 s gap
            // gives 20, which is clamped to 5.
            val ticks = (((now - (last ?: now)) / 1.0e9) * 20.0).toFloat().coerceIn(0f, 5f)
            lastNano[key] = now
            try { mUpdateTicks!!.invoke(state, ticks) } catch (_: Throwable) {}

            // 以全零参数应用动画
            try { mApplyAnim!!.invoke(model, null, state, 0f, 0f, 0f, 0f, 0f) } catch (_: Throwable) {}

            val vc = vcp.getBuffer(class_1921.method_23576(texture))
            // The push here is matched by the pop after render; the pop runs even if render
            // throws, and the outer catch then returns false.
            matrices.method_22903()
            try {
                // The caller's scale is applied to all three axes, then a fixed 0.7 with the Y and
                // Z signs flipped.
                matrices.method_22905(scale, scale, scale)
                matrices.method_22905(0.7f, -0.7f, -0.7f)
                mRender!!.invoke(model, ctx, matrices, vc, light, class_4608.field_21444, -1)
            } finally {
                matrices.method_22909()

                // A null old context is not restored, so the new ctx stays on the model. The old
                // state is passed back even when it is null.
                if (oldCtx != null) try { mSetContext!!.invoke(model, oldCtx) } catch (_: Throwable) {}
                try { mSetCurrentStateModel!!.invoke(model, oldState) } catch (_: Throwable) {}
            }
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Reflection handles and the ok flag survive this call. The next draw for any key starts from
     * a new state with 0 elapsed ticks.
     */
    fun clear() {
        states.clear()
        lastNano.clear()
        ballCache.clear()
    }
}

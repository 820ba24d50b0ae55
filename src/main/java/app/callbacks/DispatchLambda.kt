/*
 * Bundles many unrelated one-argument callbacks into a single class. Each instance holds a case
 * number and one captured value. invoke casts its argument and the captured value to the types
 * that case expects, then does that case's work. The cases copy alignment lines up a coordinator
 * chain, queue events, provide inset rulers, configure graphics layers, visit tree nodes, clean up
 * after errors or cancellation, and forward touch events. Cases share nothing except what their
 * captured value points to, and a mismatched argument fails at the cast with a ClassCastException.
 */
package app.callbacks

import android.content.res.Resources
import android.graphics.Rect
import android.os.CancellationSignal
import android.view.MotionEvent
import audio.AudioTrackSnapshot
import channels.SignalChannel
import collection.IntKeyMap
import common.DisposeHandle
import common.DrawContext
import common.ValueSource
import drawing.DrawScope
import events.QueuedEvent
import geometry.OffsetMath
import graphics.BlendModeValue
import graphics.BoxScope
import graphics.LayerElement
import graphics.LayerScope
import interop.EventPipeline
import interop.EventRelayJob
import interop.TouchForwarder
import io.StreamSession
import java.io.IOException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import layer.RenderLayer
import layout.AlignmentLine
import layout.InsetsListenerNode
import layout.InsetsValues
import layout.RectRulers
import layout.TypeRulers
import loader.FailureResult
import loader.ResultProducer
import platform.DrawCallbackHolder
import platform.GlobalChangeNotifier
import platform.HostView
import platform.InsetsOwner
import platform.ObserverHost
import platform.SemanticsDescriber
import pointer.EventAwaiter
import pointer.PointerTarget
import pointer.TouchFilter
import registry.Registration
import render.RenderTarget
import render.ValueHolder
import resource.ResourceHandle
import runtime.StateDelegate
import runtime.ValueChange
import runtime.ValueState
import semantics.SemanticsItem
import state.StateNode
import state.StateUpdate
import style.ShadowSpec
import transform.CanvasTransform
import tree.TreeEntry
import unit.DensityValue
import unit.PackedSize
import vector.GrowableArray

/**
 * Runs one of several small callbacks, picked by [caseIndex]; [captured] is the
 * single value that the chosen callback works on besides its argument.
 */
class DispatchLambda(
    val caseIndex: Int,
    val captured: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * The result depends on the case. Side-effect cases return Unit and cases 1 and 11 return
     * true. Visitor cases 15 and 22 return a TraversalAction and case 18 returns a Boolean. Cases
     * 2, 4 and 5 return whatever the delegated call gives. Any caseIndex not matched above,
     * including negative values, falls through to the final else branch.
     */
    override fun invoke(p1: Any?): Any? =
        when (caseIndex) {
            0 -> {
                val coordinator = p1 as NodeCoordinator
                // Coordinators whose place order equals Int.MAX_VALUE contribute no lines at all.
                if (coordinator.placeOrder() != Int.MAX_VALUE) {
                    // Dirty lines are recomputed by laying out children first, so the lineMap read
                    // below is current.
                    if (coordinator.alignmentLines().dirty) coordinator.layoutChildren()
                    val lines = captured as AlignmentLines
                    for (entry in coordinator.alignmentLines().lineMap.entries) {
                        // Each line the coordinator provides is added to the captured set,
                        // positioned relative to its inner coordinator.
                        AlignmentLines.addAlignmentLine(
                            lines,
                            entry.key as AlignmentLine,
                            (entry.value as Number).toInt(),
                            coordinator.innerCoordinator(),
                        )
                    }
                    // Walks outward through wrappedBy links from the coordinator's inner
                    // coordinator until it reaches the owner's inner coordinator, adding each
                    // wrapper's lines at their positions there. The !! requires every link up to
                    // the owner to exist.
                    var child = coordinator.innerCoordinator().wrappedBy!!
                    while (child != (lines.owner as NodeCoordinator).innerCoordinator()) {
                        for (alignmentLine in lines.linesOf(child).keys) {
                            AlignmentLines.addAlignmentLine(
                                lines,
                                alignmentLine as AlignmentLine,
                                lines.positionOf(child, alignmentLine),
                                child,
                            )
                        }
                        child = child.wrappedBy!!
                    }
                }
                Unit
            }
            1 -> {
                p1 as QueuedEvent
                val queue = captured as GrowableArray
                // The event is appended to the captured array and the case returns true after each
                // append.
                queue.add(p1)
                true
            }
            // Returns what combine gives for the holder's value as read at call time.
            2 -> {
                (p1 as RenderTarget).combine((captured as ValueHolder).value)
            }
            3 -> {
                p1 as InsetsScope
                val owner = captured as InsetsOwner
                // Does nothing unless the view's insets listener has at least one active type.
                if (owner.view.insetsListener.activeTypes.size() > 0) {
                    val rulerMap = InsetsListenerNode.rulerMap
                    p1.updated = true
                    val nodes = p1.node
                    val delegatable = nodes.coordinates()
                    // An unset root position means the root position and size are captured now.
                    if (PackedSize.areEqual(p1.rootPosition, 9223372034707292159L)) {
                        p1.rootPosition = OffsetMath.round(delegatable.localToRoot(0L))
                        p1.rootSize = delegatable.size()
                    }
                    // The ruler tracker is notified of a read before any rulers are provided
                    // below.
                    nodes.layoutState().rulerTracker.onRead()

                    val size = delegatable.size()
                    val view = owner.view
                    val windowInsets = view.insetsListener.valuesByType
                    // The packed size keeps width in the high 32 bits and height in the low 32.
                    // For example, 0x0000006400000032 gives width 100 and height 50.
                    val width = (size shr 32).toInt()
                    val height = (size and 0xFFFFFFFFL).toInt()

                    // Current and maximum rulers are provided for every insets type. Source and
                    // target rulers are provided only while that type's animating flag is true.
                    // The !! requires a values entry for each type.
                    for (type in InsetsListenerNode.insetsTypes) {
                        val windowInset = windowInsets.get(type)!! as InsetsValues
                        val types = type as TypeRulers
                        InsetsListenerNode.provideInsets(p1, types.current, windowInset.currentValue, width, height)
                        if (windowInset.animating.value as Boolean) {
                            val leftSize = windowInset.sourceValue
                            InsetsListenerNode.provideInsets(p1, windowInset.sourceRulers, leftSize, width, height)
                            val topSize = windowInset.targetValue
                            InsetsListenerNode.provideInsets(p1, windowInset.targetRulers, topSize, width, height)
                        }
                        val bottomSize = windowInset.maximumValue
                        InsetsListenerNode.provideInsets(p1, types.maximum, bottomSize, width, height)
                    }

                    // rectStates and rectRulers are read as parallel arrays by index. Each state's
                    // Rect supplies left, top, right and bottom to the matching rulers.
                    val overrideMap = view.insetsListener.rectStates
                    if (overrideMap.isNotEmpty()) {
                        val overrideOwners = view.insetsListener.rectRulers
                        val keys = overrideMap.content
                        val keySize = overrideMap.size
                        for (i in 0 until keySize) {
                            val key: ValueState = keys[i] as StateDelegate
                            val insets = overrideOwners[i] as RectRulers
                            val value = key.value as Rect
                            p1.provide(insets.left(), value.left)
                            p1.provide(insets.top(), value.top)
                            p1.provide(insets.right(), value.right)
                            p1.provide(insets.bottom(), value.bottom)
                        }
                    }
                }
                Unit
            }
            4 -> {
                // Returns the captured map's entry for the item's id.
                val box = p1 as SemanticsItem
                (captured as IntKeyMap).get(box.id)
            }
            5 -> {
                p1 as SemanticsItem
                val resources = captured as Resources
                // Returns whatever the describer produces for this item with the captured
                // resources.
                SemanticsDescriber.describe(p1, resources)
            }
            6 -> {
                p1 as ValueChange
                // The change value is ignored; a new DisposeHandle built from the captured view is
                // returned on each call.
                DisposeHandle(4, captured as HostView)
            }
            7 -> {
                // compareAndSet lets only the caller that flips sent from false to true send the
                // signal. Later calls send nothing until sent is set back to false.
                if (GlobalChangeNotifier.sent.compareAndSet(false, true)) {
                    (captured as SignalChannel).trySend(Unit)
                }
                Unit
            }
            8 -> {
                val b = p1 as DrawScope
                // Holds the draw context's canvas, which is passed together with the context's
                // layer to the holder's onDraw. If onDraw is unset, nothing is drawn.
                val strokeInDp = b.drawContext().canvas()
                (captured as DrawCallbackHolder).onDraw?.let { drawStroke ->
                    drawStroke.invoke(strokeInDp, b.drawContext().layer as RenderLayer)
                }
                Unit
            }
            9 -> {
                // The registration is detached from its node before the node is cleared, so a
                // second call finds no node to detach.
                val registration = p1 as Registration
                registration.node?.let { node -> registration.detach(node) }
                registration.node = null

                val inner = captured as ObserverHost
                val callbacks = inner.registrations
                val list = callbacks.content
                // The linear search uses ==, removes only the first match, and leaves the list
                // unchanged if the registration is absent.
                var index = -1
                for (i in 0 until callbacks.size) {
                    if (list[i] == registration) {
                        index = i
                        break
                    }
                }

                val cbs = inner.registrations
                if (index >= 0) {
                    cbs.removeAt(index)
                }
                // onEmpty runs whenever the list is empty after this call. That includes the case
                // where nothing was found and the list was already empty.
                if (cbs.size == 0) {
                    inner.onEmpty.invoke()
                }
                Unit
            }
            10 -> {
                // A null argument means normal completion; only a non-null throwable cancels the
                // signal.
                val throwable = p1 as Throwable?
                if (throwable != null) {
                    (captured as CancellationSignal).cancel()
                }
                Unit
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val values = p1 as MutableList<Any?>
                // Appends the source's current value cast to Float?, so a null value is appended
                // as null.
                values.add((captured as ValueSource).invoke() as Float?)
                true
            }
            12 -> {
                p1 as IOException
                val receiver = captured as StreamSession
                // Only marks the session as failed; the exception itself is not kept.
                receiver.failed = true
                Unit
            }
            13 -> {
                p1 as DensityValue
                val container = captured as MeasureNode
                // The captured node takes on the new density.
                container.setDensity(p1)
                Unit
            }
            14 -> {
                p1 as AudioTrackSnapshot
                val pipeline = captured as EventPipeline
                // Snapshots are relayed only while the pipeline is attached and are otherwise
                // dropped. Each relay runs as a new coroutine launched in the pipeline's scope.
                if (pipeline.attached) {
                    pipeline.scope().launch(block = EventRelayJob(pipeline, p1, null))
                }
                Unit
            }
            15 -> {
                p1 as TreeEntry
                when {
                    // Detached nodes have their whole subtree skipped.
                    p1.node.attached.not() -> {
                        TraversalAction.SkipSubtreeAndContinueTraversal
                    }
                    else -> {
                        val child = p1.activeChild
                        if (child != null) {
                            // The active child is visited by a new visitor of this same case with
                            // the same captured transform. Its children are traversed only if that
                            // visit returns ContinueTraversal.
                            val visitor = DispatchLambda(15, captured as CanvasTransform)
                            if (visitor.invoke(child) == TraversalAction.ContinueTraversal) {
                                TreeTraversal.traverseChildren(child, visitor)
                            }
                        }
                        // Active child and state are cleared after the visit, and also when there
                        // was no child.
                        p1.activeChild = null
                        p1.activeState = null
                        TraversalAction.ContinueTraversal
                    }
                }
            }
            16 -> {
                val scope = p1 as BoxScope
                val shadow = captured as ShadowSpec
                // Elevation is scaled by the layer's density before being set. For example,
                // elevation 4 at density 2.5 gives 10.
                val elevation = shadow.elevation
                val layer = scope as LayerScope
                layer.setShadowElevation(layer.getDensity() * elevation)
                layer.setShape(shadow.shape)
                layer.setClip(shadow.clip)
                layer.setAmbientShadowColor(shadow.ambientColor)
                layer.setSpotShadowColor(shadow.spotColor)
                Unit
            }
            17 -> {
                val scope = p1 as BoxScope
                val element = captured as LayerElement
                val scaleX = element.scaleX
                // Rotation X and Y, camera distance, blend mode and color filter are assigned
                // directly. Their mutatedFields bit is set only when the value actually changes.
                // All other properties go through setters.
                val layer = scope as LayerScope
                layer.setScaleX(scaleX)
                layer.setScaleY(element.scaleY)
                layer.setAlpha(element.alpha)
                layer.setTranslationX(element.translationX)
                layer.setTranslationY(element.translationY)
                layer.setShadowElevation(element.shadowElevation)
                val rotationX = element.rotationX
                if (layer.rotationX != rotationX) {
                    layer.mutatedFields = layer.mutatedFields or 0x100
                    layer.rotationX = rotationX
                }
                val rotationY = element.rotationY
                if (layer.rotationY != rotationY) {
                    layer.mutatedFields = layer.mutatedFields or 0x200
                    layer.rotationY = rotationY
                }
                layer.setRotationZ(element.rotationZ)
                val cameraDistance = element.cameraDistance
                if (layer.cameraDistance != cameraDistance) {
                    layer.mutatedFields = layer.mutatedFields or 0x800
                    layer.cameraDistance = cameraDistance
                }
                layer.setTransformOrigin(element.transformOrigin)
                layer.setShape(element.shape)
                layer.setClip(element.clip)
                // Never true: both sides are null.
                if ((null as Any?) != null) {
                    layer.mutatedFields = layer.mutatedFields or 0x20000
                }
                layer.setAmbientShadowColor(element.ambientShadowColor)
                layer.setSpotShadowColor(element.spotShadowColor)
                layer.setCompositingStrategy(element.compositingStrategy)
                val blendMode = element.blendMode
                // Blend modes are compared with isSame rather than with != as the other fields
                // are.
                if (!BlendModeValue.isSame(layer.blendMode, blendMode)) {
                    layer.mutatedFields = layer.mutatedFields or 0x80000
                    layer.blendMode = blendMode
                }
                val colorFilter = element.colorFilter
                if (layer.colorFilter != colorFilter) {
                    layer.mutatedFields = layer.mutatedFields or 0x40000
                    layer.colorFilter = colorFilter
                }
                Unit
            }
            // Returns whether the argument equals the captured value by equals.
            18 -> p1 == captured
            19 -> {
                p1 as DrawScope
                val layer = captured as RenderLayer
                val band = layer.outlinePath

                // Clips to the outline path only when clipping is on, the outline is a path, and
                // the path is non-null. Otherwise the content is drawn unclipped.
                if (!layer.clipToOutline || !layer.hasPathOutline || band == null) {
                    layer.drawContent(p1)
                } else {
                    val strokeInDp = p1.drawContext()
                    val scale = strokeInDp.size()
                    // save and restore sit around try/finally so the clip cannot outlast this draw
                    // even if drawContent throws. The size read just before is written back
                    // afterwards.
                    strokeInDp.canvas().save()
                    try {
                        ((strokeInDp.transform as CanvasTransform).drawContext as DrawContext).canvas().clipPath(band, 1)
                        layer.drawContent(p1)
                    } finally {
                        strokeInDp.canvas().restore()
                        strokeInDp.setSize(scale)
                    }
                }
                Unit
            }
            20 -> {
                p1 as StateUpdate
                val inner = captured as StateNode
                // The update is applied before onUpdate runs, so the callback sees the new state;
                // onUpdate is optional.
                inner.applyUpdate(p1)

                val block = inner.onUpdate
                if (block != null) {
                    block.invoke(p1)
                }
                Unit
            }
            21 -> {
                val error = p1 as Throwable?
                val producer = captured as ResultProducer

                // A non-null error is offered to output as a FailureResult. A null error reports
                // nothing.
                if (error != null) {
                    producer.output.offer(FailureResult(error))
                }

                // The resource is closed whether or not an error occurred, but only when it is
                // already initialized.
                if (producer.resource.isInitialized()) {
                    (producer.resource.value as ResourceHandle).close()
                }
                Unit
            }
            22 -> {
                p1 as PointerTarget
                // A handled target cancels the traversal and sets the captured flag to false. An
                // unhandled target lets the traversal continue.
                if (p1.handled) {
                    (captured as Ref.BooleanRef).element = false
                    TraversalAction.CancelTraversal
                } else TraversalAction.ContinueTraversal
            }
            23 -> {
                p1 as MotionEvent
                ((captured as TouchFilter).touchHandler() as TouchForwarder).invoke(p1)
                Unit
            }
            else -> {
                // Any pending continuation is cancelled with the throwable, which may be null. It
                // is then cleared so this path cannot cancel it twice.
                p1 as Throwable?
                val inner = captured as EventAwaiter
                inner.continuation?.cancel(p1)
                inner.continuation = null
                Unit
            }
        }
}

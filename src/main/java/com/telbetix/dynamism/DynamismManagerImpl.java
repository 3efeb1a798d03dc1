/*
 * Reacts to each observed Dynamism event by evaluating its enabled condition and copying variables
 * into each resolved target. It then runs the dynamism's assignments on each target and either
 * fires a data-update event per target or, when an exec expression is set, turns it into a FUN and
 * runs it on the source's webup. The exec step sends virtual close, exit and refresh FUNs to the
 * matching navigation or update events, and refreshes the whole webup for any other FUN. Every
 * outward effect goes through injected CDI events. A debug message records each resolution step.
 */
package com.telbetix.dynamism;

import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.DebugMessage;
import com.telbetix.gui.BackEvent;
import com.telbetix.gui.DialogBackEvent;
import com.telbetix.gui.DialogClosedEvent;
import com.telbetix.gui.ExitEvent;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.sico.fun.parser.FUN;
import it.zenviro.sico.fun.parser.FUNParser;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

/**
 * UI Dynamism implementation.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class DynamismManagerImpl implements DynamismManager {

    private static final Logger LOGGER = Logger.getLogger(DynamismManagerImpl.class.getName());

    @Inject
    private ComponentManager componentManager;

    @Inject
    private Event<BackEvent> backEvent;

    @Inject
    private Event<DialogBackEvent> dialogBackEvent;

    @Inject
    private Event<DialogClosedEvent> dialogClosedEvent;

    @Inject
    private Event<ExitEvent> exitEvent;

    @Inject
    private Event<DebugMessage> debugMessageEvent;

    // Qualified update channel, fired with a single target, the whole webup or a dialog component,
    // depending on which path of execute or exec is taken.
    @Inject
    @DataUpdate
    private Event<IdentifiableComponent> updateDataEvent;

    // Order matters: source variables are copied first and implicit variables then overwrite any
    // of the same name, so the assignments see both. Implicit variables are written again
    // afterwards so that an assignment cannot leave a different value under an implicit name.
    private static void executeAssignmentsInTarget(TelbetixUIComponent targetComponent, Dynamism dynamism) {

        TelbetixUIComponent source = dynamism.getSource();
        targetComponent.getVariables().putAll(source.getVariables());
        targetComponent.getVariables().putAll(dynamism.getImplicitVariables());
        // compute the target variables
        targetComponent.executeAssignments(targetComponent, dynamism.getVariables());
        // the assignments could have modified the implicit variables. Recompute them.
        targetComponent.getVariables().putAll(dynamism.getImplicitVariables());
    }

    // Exactly one of the dispatch branches fires per call. Afterwards the fun of the webup's
    // previous component is put back, so the new fun only drives the update fired here. The webup
    // itself keeps the new fun.
    private void exec(TelbetixUIComponent comp, String fun) {

        Webup wu = comp.getWebup();

        FUN f;

        // oldFun rappresenta la fun del webup
        // com'era stata settata prima dell'exec
        String oldFun = wu.getFun();

        // oldComp represents the current component of the webup
        TelbetixUIComponent oldComp = wu.getComponent();

        FUNParser funParser = new FUNParser();
        f = funParser.parse(fun);

        fun = resolveNotifyParams(f, comp);

        // oldFun was read above before this overwrite. The value set is the FUN text with any *SUB
        // already replaced.
        wu.setFun(fun);

        // chiudo un dialog
        if (f.isVirtual() && f.getVirtualFUN().equals(FUN.VirtualFUN.CLOSE) && wu.isDialogEnabled()) {
            // Inside a dialog that has history, close goes back one dialog step. Otherwise it
            // closes the dialog.
            if (wu.getDialog().hasDialogHistory()) {
                getDialogBackEvent().fire(new DialogBackEvent());
            } else {
                getDialogClosedEvent().fire(new DialogClosedEvent());
            }
        } else if (f.isVirtual() && f.getVirtualFUN().equals(FUN.VirtualFUN.CLOSE) && !wu.isDialogEnabled()) {
            // Close outside a dialog is treated as backward navigation of the webup.
            getBackEvent().fire(new BackEvent());
        } else if (f.isVirtual() && f.getVirtualFUN().equals(FUN.VirtualFUN.EXIT)) {
            getExitEvent().fire(new ExitEvent());
        } else if (f.isVirtual() && f.getVirtualFUN().equals(FUN.VirtualFUN.REFRESH)) {
            // ripristino la fun della componente corrente e
            // mando l' update solo a quella.
            // Evitando di inviarla a tutti
            oldComp.setFun(oldFun);
            // Refresh re-sends only the current component, with its previous fun restored, instead
            // of the whole webup. In a dialog the dialog's component is used instead.
            if (!wu.isDialogEnabled()) {
                getUpdateDataEvent().fire(oldComp);
            } else {
                // nel caso di componente raggiunta in un dialog riprendo l'fun per
                // avere anche l'informazione di passaggio dialog
                wu.getDialog().getComponent().setFun(oldFun);
                getUpdateDataEvent().fire(wu.getDialog().getComponent());
            }
        } else {
            // viene fatto un refresh del webup con la nuova fun
            getUpdateDataEvent().fire(wu);
        }

        // ripristino i valori
        oldComp.setFun(oldFun);

        // Se ho un notify YES per la FUN FBK o ACT pulisco la finestra in
        // cui sto.
        if (("FBK".equalsIgnoreCase(f.getProgramma()) || "ACT".equalsIgnoreCase(f.getProgramma()))
            && "YES".equalsIgnoreCase(f.getNotify())) {
            // A FBK or ACT FUN with notify YES clears the window the calling component sits in:
            // the dialog's component when in a dialog, otherwise the webup's current component. It
            // then fires an update for it.
            if (comp.isInDialog()) {
                wu.getDialog().getComponent().clear();
                getUpdateDataEvent().fire(wu.getDialog().getComponent());
            } else {
                wu.getComponent().clear();
                getUpdateDataEvent().fire(wu.getComponent());
            }
        }
    }

    // Runs as a CDI observer for every fired Dynamism. A null source is rejected before any state
    // is touched.
    @Override
    public void execute(@Observes Dynamism dynamism) {

        TelbetixUIComponent source = dynamism.getSource();

        if (null == source) {
            throw new NullPointerException("Source component must not be null");
        }

        // Records the source as the notifier on the dialog component when the source is in a
        // dialog, otherwise on the webup.
        if (source.isInDialog()) {
            source.getWebup().getDialog().getComponent().setNotifyFrom(source);
        } else {
            source.getWebup().setNotifyFrom(source);
        }

        // check enabled.
        // Evaluates enabled parameter
        if (!dynamism.checkEnabled()) {
            // Logs both the enabled expression and what it evaluates to on the source, then stops
            // without touching any target.
            LOGGER.log(Level.FINEST, "Dynamism is not enbled because of " + dynamism.getEnabled() + ": " + source.evaluateExpression(dynamism.getEnabled()));
            sendMessage("Dynamism", "Dynamism is not enbled");
            return;
        }

        // Calculates target of dynamism
        if (dynamism.getTargets().isEmpty()) {
            // no targets. The dynamism will apply only executeAssignments on source component.
            executeAssignmentsInTarget(source, dynamism);
            LOGGER.log(Level.FINEST, "No target for dynamism");
            sendMessage("Dynamism", "No target for dynamism");
        } else {
            // execute the dynamism for each target
            dynamism.getTargets().stream()
                    .map(v -> resolveTarget(source, v))
                    .filter(t -> null != t)
                    .forEach(target -> {
                                // Targets whose id resolves to no component were already dropped
                                // by the null filter, so each target here exists.
                                executeAssignmentsInTarget(target, dynamism);
                                LOGGER.log(Level.FINEST, "Firing update event on target {0} due to dynamism", target);
                                sendMessage("Dynamism", " Firing update event on:" + target);
                                // A per-target update is fired only when exec is null or blank
                                // after trimming. Otherwise the exec step below does the refresh.
                                // For example, exec "   " still fires these updates.
                                if (null == dynamism.getExec() || dynamism.getExec().trim().isEmpty()) {
                                    getUpdateDataEvent().fire(target);
                                }
                            }
                    );
        }
        // This check does not trim, so a whitespace-only exec is still evaluated here. Only a
        // non-empty evaluated result reaches exec.
        if (null != dynamism.getExec() && !dynamism.getExec().isEmpty()) {
             String fun = source.evaluateExpression(dynamism.getExec());
                if (!fun.isEmpty()) {
                exec(source, fun);
                }
            }
        }

    // Replaces every *SUB in the notify parameter with the component's oid, or with its OTitle
    // when the oid is null. It leaves the notify parameter unchanged when both are null. For
    // example, notify "*SUB" with oid "A1" becomes "A1". The FUN is changed in place and then
    // serialised, so exec's later notify check sees the replaced text.
    private String resolveNotifyParams(FUN f, TelbetixUIComponent comp) {
        if ((null != comp) && (null != f.getNotify()) && !f.getNotify().isEmpty() && f.getNotify().contains("*SUB")) {
            String nf = f.getNotify();
            if (null != comp.getOid()) {
                nf = nf.replace("*SUB", comp.getOid());
            } else if (null != comp.getOTitle()) {
                nf = nf.replace("*SUB", comp.getOTitle());
            }
            f.setNotify(nf);
        }
        return f.toString();
    }

    // These package-private accessors are the only way the rest of the class reaches its injected
    // collaborators.
    Event<BackEvent> getBackEvent() {
        return backEvent;
    }

    ComponentManager getComponentManager() {
        return componentManager;
    }

    Event<DebugMessage> getDebugMessageEvent() {
        return debugMessageEvent;
    }

    Event<DialogBackEvent> getDialogBackEvent() {
        return dialogBackEvent;
    }

    Event<DialogClosedEvent> getDialogClosedEvent() {
        return dialogClosedEvent;
    }

    Event<ExitEvent> getExitEvent() {
        return exitEvent;
    }

    Event<IdentifiableComponent> getUpdateDataEvent() {
        return updateDataEvent;
    }

    // The target id may be a variable, so it is first evaluated as an expression on the source.
    // The result is looked up relative to the source. Returns null when no component matches,
    // after a warning and a debug message.
    private TelbetixUIComponent resolveTarget(TelbetixUIComponent source, String targetId) {

        LOGGER.log(Level.FINEST, "Target for dynamism is {0}", targetId);
        // We must resolve the id if it's a variable
        // It is an expression.
        String resolvedTargetId = source.evaluateExpression(targetId);

        LOGGER.log(Level.FINEST, "Resolved target for dynamism is {0}", resolvedTargetId);
        TelbetixUIComponent targetComponent = getComponentManager().getIdentifiableComponentById(source, resolvedTargetId);
        if (targetComponent == null) {
            sendMessage("Dynamism", "target id:" + resolvedTargetId + " target not found");
            LOGGER.log(Level.WARNING, "Component " + targetId + "->" + resolvedTargetId + " not found");
        } else {
            sendMessage("Dynamism", "target id:" + resolvedTargetId + " target comp:" + targetComponent);
        }

        return targetComponent;
    }

    // Sends a debug event with the given context and msg as the text.
    private void sendMessage(String context, String msg) {
        DebugMessage message = new DebugMessage();
        message.setContext(context);
        message.setMessage(msg);
        getDebugMessageEvent().fire(message);
    }

    // These package-private setters let the collaborators be supplied without a CDI container.
    void setBackEvent(Event<BackEvent> backEvent) {
        this.backEvent = backEvent;
    }

    void setComponentManager(ComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    void setDebugMessageEvent(Event<DebugMessage> debugMessageEvent) {
        this.debugMessageEvent = debugMessageEvent;
    }

    void setDialogBackEvent(Event<DialogBackEvent> dialogBackEvent) {
        this.dialogBackEvent = dialogBackEvent;
    }

    void setDialogClosedEvent(Event<DialogClosedEvent> dialogClosedEvent) {
        this.dialogClosedEvent = dialogClosedEvent;
    }

    void setExitEvent(Event<ExitEvent> exitEvent) {
        this.exitEvent = exitEvent;
    }

    void setUpdateDataEvent(Event<IdentifiableComponent> updateDataEvent) {
        this.updateDataEvent = updateDataEvent;
    }
}

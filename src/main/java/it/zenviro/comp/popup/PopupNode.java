/*
 * Models one entry of a popup menu built from a tree: each node holds its display text, the object
 * its icon comes from, the function it runs and flags saying whether it is a leaf, a separator or
 * clickable. getRootAsPopupNode turns the children of the stored root tree node into a flat list
 * of such nodes, deriving the flags from each child's leaf marker, exec function and code. The
 * root must be set with setRoot before that conversion is called. The hidingChildren and
 * cacheChildren flags are only stored and returned here.
 */
package it.zenviro.comp.popup;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;

public class PopupNode {

    private static final long serialVersionUID = 1L;

    /**
     * Value to establish that a node must be rendered as a separator
     *
     */
    public static final String SEPARATOR = "*SEP";

    /**
     * PopUp Node Text
     */
    private String text;

    /**
     * Parent node title
     */
    private String parentTitle;

    /**
     * Determine if a PopUp Node is clickable
     */
    private boolean clickable;

    /**
     * Determine if a PopUp Node is a separator
     */
    private boolean separator;

    /**
     * Determine if a PopUp Node is a leaf
     */
    private boolean leaf;

    /**
     * Function executed by the node
     */
    private String currentFun;

    private TelbetixTreeNode root;
    /**
     * Filled from the tree node's fun during conversion, separate from currentFun, which comes
     * from the object's exec.
     */
    private String childrenAsFun;
    private String debugInfo;

    /**
     * Holds the 1-based position of the node among its root's children, as text.
     */
    private String tooltipId;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * When a popup node has children, suppose to hide them but keep them in memory before removing
     */
    private boolean hidingChildren = false;

    /**
     * When a popup node has children previously fetched, indicate if refetch must be done when expanding
     */
    private boolean cacheChildren = true;

    private TelbetixObject telbetixObject;


    public String getChildrenAsFun() {
        return this.childrenAsFun;
    }

    public String getCurrentFun() {
        return this.currentFun;
    }

    public String getDebugInfo() {
        return this.debugInfo;
    }

    public String getIcon() {
        // Falls back to the object's canonical form when its icon is null, empty or ";;"; with no
        // object the icon is an empty string.
        String icon = "";
        if (null != getTelbetixObject()) {
            icon = getTelbetixObject().getI();
            if (null == icon || ";;".equals(icon) || "".equals(icon)) {
                icon = getTelbetixObject().getCanonicalForm();
            }
        }
        return icon;
    }

    public String getParentTitle() {
        return this.parentTitle;
    }

    public TelbetixTreeNode getRoot() {
        return this.root;
    }

    public List<PopupNode> getRootAsPopupNode(String pTitle) {
        List<PopupNode> pnl = new ArrayList<PopupNode>();
        // Counter for tooltip ids; it is incremented before use, so the first child gets "1" and
        // the second gets "2".
        int tId = 0;
        // Throws NullPointerException if setRoot was never called, since the root is dereferenced
        // directly.
        for (TelbetixTreeNode stn : this.getRoot().getChildren()) {
            tId++;
            PopupNode pn = new PopupNode();
            TelbetixObject so = stn.getUserObject();
            pn.setTooltipId(String.valueOf(tId));
            pn.setParentTitle(pTitle);
            pn.setChildrenAsFun(stn.getFun());
            pn.setTelbetixObject(so);
            pn.setText(so.getTesto());
            pn.setDebugInfo(stn.getDebugInfo());
            // A null exec is turned into an empty string so the checks below can compare with "".
            String exec = null == so.getExec() ? "" : so.getExec();

            /* !LEAF && EXEC == NULL == Label */
            if (!"Yes".equals(so.getLeaf()) && "".equals(exec) && !so.getCodice().equals(SEPARATOR)) {
                pn.setLeaf(false);
                pn.setCurrentFun("");
                pn.setSeparator(false);
                pn.setClickable(true);
            }

            /* !LEAF && EXEC != NULL == Get Children */
            if (!"Yes".equals(so.getLeaf()) && !"".equals(exec) && !so.getCodice().equals(SEPARATOR)) {
                pn.setLeaf(false);
                pn.setCurrentFun(so.getExec());
                pn.setSeparator(false);
                pn.setClickable(true);
            }

            /* LEAF && EXEC != NULL == Launch Program */
            if ("Yes".equals(so.getLeaf()) && !"".equals(exec) && !so.getCodice().equals(SEPARATOR)) {
                pn.setLeaf(true);
                pn.setCurrentFun(so.getExec());
                pn.setSeparator(false);
                pn.setClickable(true);
            }

            /* LEAF && EXEC == NULL && == SEPARATOR == STYLE SEPARATOR */
            if ("Yes".equals(so.getLeaf()) && "".equals(exec) && so.getCodice().equals(SEPARATOR)) {
                // A separator is flagged as neither a leaf nor clickable, even though its source
                // object is marked as a leaf.
                pn.setLeaf(false);
                pn.setCurrentFun("");
                pn.setSeparator(true);
                pn.setClickable(false);
            }

            pnl.add(pn);
        }
        return pnl;
    }

    public TelbetixObject getTelbetixObject() {
        return this.telbetixObject;
    }

    public String getText() {
        return this.text;
    }

    public String getTooltipId() {
        return this.tooltipId;
    }

    public boolean isCacheChildren() {
        return cacheChildren;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isHidingChildren() {
        return hidingChildren;
    }

    public boolean isLeaf() {
        return this.leaf;
    }

    public boolean isSeparator() {
        return this.separator;
    }

    public void setCacheChildren(boolean cacheChildren) {
        this.cacheChildren = cacheChildren;
    }

    public void setChildrenAsFun(String childrenAsFun) {
        this.childrenAsFun = childrenAsFun;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setCurrentFun(String currentFun) {
        // Null is stored as an empty string, so once currentFun has been set it never returns
        // null.
        this.currentFun = null == currentFun ? "" : currentFun;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void setHidingChildren(boolean hidingChildren) {
        this.hidingChildren = hidingChildren;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setRoot(TelbetixTreeNode root) {
        this.root = root;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public void setTelbetixObject(TelbetixObject telbetixObject) {
        this.telbetixObject = telbetixObject;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTooltipId(String tooltipId) {
        this.tooltipId = tooltipId;
    }

}

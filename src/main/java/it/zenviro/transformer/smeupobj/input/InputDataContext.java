package it.zenviro.transformer.smeupobj.input;

/**
 * Marks a component that owns input data, an input panel, an update matrix or a field, so that
 * the form transformers can be given it as the context of the data they read and send.
 */
public interface InputDataContext {
}

package com.zalralix.api.parsers.workspace;

/**
 * Stand-in for the application server's base of workspace parser semantics. The stand-in parser
 * needs nothing beyond MiWorkspaceSemantics, so the base adds nothing.
 */
public abstract class McAbstractWorkspaceParserSemantics<R, CL, BR, CO, CN> implements MiWorkspaceSemantics<R, CL, BR, CO, CN> {
}

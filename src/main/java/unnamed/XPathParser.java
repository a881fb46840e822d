/*
 * Parses XPath input by supplying parser actions and error handling to ParserBase. The Reader
 * constructor stores a TokenReader as the lexer, initActions creates the ActionTable that
 * getAction consults, and both error hooks end parsing with an XPathException.
 */
package unnamed;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

public class XPathParser extends ParserBase
{

	public static final short[][] productionTable = buildTable(new String[]{""});
	public static final short[][] actionTable     = buildTable(new String[]{""});
	public static final short[][] gotoTable       = buildTable(new String[]{""});
	
	public ActionTable actions;
	public Hashtable   symbols;
	public Reducer     reducer;
	public StateTable  stateTable;

	public Tokenizer tokenizer;
	
	public XPathParser() {}
	
	public XPathParser(Reader reader) 
	{
		super();
		this.lexer = new TokenReader(reader);
	}
	
	@Override
	public Symbol getAction(int stat, ParserBase parser, Stack stack, int reduceCount) throws Exception 
	{
		// actions stays null until initActions runs, so that call must come before any lookup.
		return actions.lookup(stat, parser, stack, reduceCount);
	}

	@Override
	public void initActions() 
	{
		this.actions = new ActionTable(this);
	}

	@Override
	public void recoverError(String message, Object info) {}
	
	@Override
	public void syntaxError(String message, Object info) throws XPathException
	{
		throw new XPathException("Syntax error during parsing: " + message);
	}

	@Override
	public void xpathError(Symbol symbol) throws XPathException
	{
		// The cast relies on the Reader constructor having set lexer to a TokenReader; its level
		// goes into the exception.
		TokenReader reader = (TokenReader)this.lexer;
		throw(new XPathException("XPath Syntax error: " + symbol, reader.level));		
	}

}

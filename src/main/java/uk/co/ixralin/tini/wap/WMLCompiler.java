/*
 * Converts WML markup held in a WAPResponse's output stream into WBXML bytes appended to that
 * response's buffer. compile() writes a fixed four-byte header, then runs a byte-by-byte state
 * machine over the input that collects tag names, attribute names and values, and body text into
 * shared fields and buffers. flushTag() turns each finished tag declaration into tag, attribute
 * and end tokens. readVariable() is called from the attribute-value and text states to embed $name
 * references into whichever buffer is active. A start tag is held back in tagBuffer until the
 * parser learns whether content follows, so its content bit can be set before it is written. The
 * response must be supplied through the one-argument constructor before compile() is called.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A very basic compiler that encodes a limited set of WML tags and
 * attributes into binary WML (WBXML). Tags that are not known to the
 * compiler are logged and skipped.
 * 
 * Feed with WML. Spits out tokenized binary WML.
 * Very limited well-formedness support..
 *
 */
final class WMLCompiler implements SystemProperties
{
    
    /**
     * Maps each supported tag name to its WBXML tag token. Lookups use the trimmed tag name
     * because the collected name can end with the space that separated it from the first
     * attribute. The map is filled once in the static block and only read after that.
     */
    private static final Hashtable<String, Byte> tagCodes = new Hashtable<>();
    /**
     * Maps an entity name, without the leading ampersand and the trailing semicolon, to its
     * replacement text. Only the first character of the replacement is used, so "amp" gives '&'.
     */
    private static final Hashtable<String, String> entityMap = new Hashtable<>();
 
    /**
     * Constructor
     */
    public WMLCompiler()
    {
    }
    
    /**
     * Constructor
     */
    public WMLCompiler(WAPResponse response)
    {
        
        // Binds the parser to one response: input is read from response.output, and encoded bytes
        // go into response.buffer starting at response.position.
        this.response = response;
        
        // Nothing is held back before the first compile(). compile() itself resets only state and
        // endTagSeen.
        tagBytesLength = 0;
        textLength = 0;
        
    }
    
    /**
     * Parser method
     * @throws Exception
     */
    public final void compile() throws Exception
    {
        
        // Takes a snapshot of everything written to the response so far.
        // ByteArrayInputStream.available() reports exactly the unread count, so the loop below
        // ends when the snapshot is used up.
        input = new ByteArrayInputStream(response.output.toByteArray());
        
        WAPUtils.log(this, "Parsing WML ["+input.available()+" bytes]");
        
        // The header is written at response.position, after whatever the buffer already holds, and
        // position is advanced past each byte.
        response.buffer[response.position++] = 1; // WBXML version
        response.buffer[response.position++] = 4; // public identifier (WML 1.1)
        response.buffer[response.position++] = 106; // charset UTF-8
        response.buffer[response.position++] = 0; // empty string table
        
        // State 0 only looks for the first '<', so bytes before the first tag produce no output.
        // After that the parser moves between the tag states and state 5 and never returns to 0.
        state = 0;
        endTagSeen = false;
        
        while(input.available()>0)
        {
            
            // read() yields 0 to 255 here because available() was positive. Bytes below 31, which
            // include tab, line feed and carriage return, are dropped before any state sees them,
            // so line breaks inside text vanish rather than becoming spaces.
            int ch = input.read();
            if(ch <31)
                continue; // skip control characters below 31
            
            // State meanings: 0 scanning, 1 reading a tag name, 2 inside a tag between the name
            // and attributes, 3 reading an attribute name, 4 reading an attribute value, 5 body
            // text. Case 2 sits directly above case 3 so that it can fall through into it.
            switch(state)
            {
            
                case 0:
                    // scanning
                    if(ch==60)
                        state = 2; // <
                    break;
                    
                case 2:
                {
                    // tag init
                    if(ch=='!')
                    {
                        // skip comment up to -->
                        int find = 0;
                        // Matches the three characters of "-->" in sequence, and a mismatch resets
                        // the match count to zero. Anything that starts with "<!" is consumed here
                        // and produces no output.
                        while(find!=3)
                        {
                            int next = input.read();
                            // read() returns -1 at end of stream, which would never match a
                            // character of "-->", so the loop must stop here.
                            if(next==-1)
                                break; // end of input inside the declaration
                            char test = (char)next;
                            if("-->".charAt(find)==test)
                                find++;
                            else
                                find = 0;
                        }
                        // The declaration is treated like a finished tag: parsing resumes in text
                        // mode and no tag state is touched.
                        state = 5;
                        break;
                    }
                    else if(ch!=' ')
                    {
                        
                        // A slash right after '<' marks a closing tag such as "</p>". A slash
                        // after attributes, as in <input name="x"/>, also sets emptyElement
                        // because a tag name has already been read. The next character is read at
                        // once so that a following '>' is handled below.
                        if(ch=='/')
                        {
                            endTagSeen = true;
                            if(tagName.length()>0)
                                emptyElement = true;
                            ch = input.read();
                        }
                        
                        // Reached for the '>' that closes a declaration after its attributes and
                        // for "/>"; flushTag() encodes whatever has been collected.
                        if(ch=='>') // end of tag declaration
                        {
                            flushTag();
                            state = 5;
                            break;
                        }
                        else
                        {
                            // start tag/attributes next
                            if(tagName.length()==0)
                            {
                                // With no name yet, this character starts the tag name, for
                                // example 'c' of "<card" or 'p' after "</". State 1 collects the
                                // rest of the name.
                                state = 1;
                                tagName.append((char)ch);
                                break;
                            }
                            else
                            {
                                // A name already exists, so this character begins an attribute
                                // name. The missing break lets case 3 process the same character
                                // at once, so the first letter of the attribute is kept.
                                state = 3;
                                // drop to next state immediately
                            }
                        }
                        
                    }
                    else
                    {
                        break;
                    }
                }
                
                case 3:
                {
                    // tag attributes next; <element attribute="value">
                    if(ch=='=')
                    {
                        // read opening quote
                        input.read();
                        // The character after '=' is consumed without being checked, on the
                        // assumption that it is the opening quote. State 4 then collects the value
                        // up to the next '"'.
                        state = 4;
                    }
                    else
                        attrName.append((char)ch);
                    
                    break;
                }
                
                case 1:
                {
                    // check if end slash
                    if(ch=='/')
                    {
                        // In "<br/>" the slash follows the name directly, so it is caught here
                        // rather than in state 2. Both endTagSeen and emptyElement are set, and
                        // flushTag() writes the tag with no end token.
                        endTagSeen = true;
                        if(tagName.length()>0)
                            emptyElement = true;
                        ch = input.read();
                    }
                    
                    if(ch=='>') // end of tag declaration
                    {
                        flushTag();
                        state = 5;
                    }
                    else
                    {
                        // A space ends the name and hands control to state 2 for attributes. The
                        // space is still appended, which is why the tagCodes lookups trim the
                        // name.
                        if(ch==' ')
                            state = 2;
                        
                        tagName.append((char)ch);
                    }
                    break;
                }
                
                case 4:
                {
                    if(ch=='$')
                    {
                        // readVariable() consumes the reference and returns the character after
                        // it, which is then processed normally below. In href="$x" the closing
                        // quote after x therefore still ends the value.
                        ch = readVariable();
                    }
                    
                    if(ch=='"') // end of attribute value
                    {
                        // The value can hold variable bytes embedded by readVariable(). Both
                        // builders are cleared so the next attribute starts empty.
                        attributes.addElement(new Attribute(attrName.toString(), attrValue.toString()));
                        attrName.setLength(0);
                        attrValue.setLength(0);
                        state = 2; // back to tag opened state
                    }
                    else
                    {
                        if(ch=='&')
                        {
                            // could be # or alpha
                            ch = input.read();
                            // Numeric character reference: the digits are read up to the
                            // semicolon, which is consumed and not kept.
                            if(ch=='#')
                            {
                                // extract value up to ;
                                StringBuffer buff = new StringBuffer(5);
                                int check = 0;
                                while((check=input.read())!=59)
                                    buff.append((char)check);
                                
                                // start with an x - hex isn't it
                                if(buff.charAt(0)=='x')
                                {
                                    // Hex form: "&#x41;" leaves "x41" in buff, the x is dropped,
                                    // and parsing "41" in base 16 gives 65, which is 'A'. The
                                    // decimal form "&#65;" gives the same character.
                                    ch = (char)Integer.parseInt(buff.toString().substring(1), 16);
                                }
                                else
                                {
                                    ch = (char)Integer.parseInt(buff.toString());
                                }
                            }
                            else
                            {
                                StringBuffer buff = new StringBuffer(5);
                                buff.append((char)ch);
                                int check = 0;
                                while((check=input.read())!=59)
                                    buff.append((char)check);
                                
                                // A named entity such as "amp" from "&amp;" is replaced by the
                                // first character of its mapping.
                                String ent = entityMap.get(buff.toString());
                                if(ent!=null)
                                    ch = ent.charAt(0);
                                else
                                {
                                    // unmapped entity: keep it as written
                                    attrValue.append('&').append(buff);
                                    // Setting ';' here lets the shared append below close the
                                    // "&name" text already added, restoring the original "&name;".
                                    ch = ';';
                                }
                            }
                        }
                        
                        // Every plain or decoded character is added to the value here, and the
                        // loop stays in state 4.
                        attrValue.append((char)ch);
                    }
                    
                    break;
                }
                
                case 5:
                {
                    // text body
            
                    if(ch=='$')
                    {
                        // Works as in attribute values, but in text the reference bytes go into
                        // textBuffer.
                        ch = readVariable();
                        // A return value below 32, including -1 at end of input, has nothing
                        // printable to add, so it is not buffered.
                        if(ch<32)
                            break;
                    }
                    
                    if(ch=='<') // out of text body?
                    {
                        // Text between the previous tag and this '<' is a child of the start tag
                        // still held in tagBuffer, so that tag is written now with its content bit
                        // set.
                        if(textLength!=0)
                        {
                            if(tagBytesLength!=0)
                            {
                                if(tagBytesLength>0)
                                {
                                    tagBuffer[0]|=0x40; // tag has content
                                    System.arraycopy(tagBuffer, 0, response.buffer, response.position, tagBytesLength);
                                    response.position += tagBytesLength;
                                    tagBytesLength = 0;
                                }
                            }

                            // The start tag is no longer held back, so a later closing tag must
                            // write an explicit end token instead of writing the tag bytes again.
                            tagPending = false;
                            // The text itself stays in textBuffer. flushTag() writes it as an
                            // inline string when the next tag declaration ends, before that tag's
                            // own bytes.
                            hasText = true;
                        }

                        // A new tag declaration starts. State 2 decides between a name, a closing
                        // slash and a "<!" declaration.
                        state = 2;
                    }
                    else
                    {
                        
                        // text is buffered and handled during flush
                        // this allows repeated runs of text to be combined into a single entity
                        if(ch=='&')
                        {
                            // could be # or alpha
                            ch = input.read();
                            // Same decoding as in attribute values, but the resulting character
                            // ends up as a single byte in textBuffer.
                            if(ch=='#')
                            {
                                // extract value up to ;
                                StringBuffer buff = new StringBuffer(5);
                                int check = 0;
                                while((check=input.read())!=59)
                                    buff.append((char)check);
                                
                                // start with an x - hex isn't it
                                if(buff.charAt(0)=='x')
                                {
                                    ch = (char)Integer.parseInt(buff.toString().substring(1), 16);
                                }
                                else
                                {
                                    ch = (char)Integer.parseInt(buff.toString());
                                }
                            }
                            else
                            {
                                StringBuffer buff = new StringBuffer(5);
                                buff.append((char)ch);
                                int check = 0;
                                while((check=input.read())!=59)
                                    buff.append((char)check);
                                
                                String ent = entityMap.get(buff.toString());
                                if(ent!=null)
                                    ch = ent.charAt(0);
                                else
                                {
                                    // unmapped entity: keep it as written
                                    byte raw[] = ("&"+buff.toString()).getBytes();
                                    // The unmapped name is copied as its default-charset bytes
                                    // with the leading '&'. The ';' set below is then stored by
                                    // the shared line, giving back "&name;".
                                    System.arraycopy(raw, 0, textBuffer, textLength, raw.length);
                                    textLength += raw.length;
                                    ch = ';';
                                }
                            }
                        }
                        
                        // Stores the low eight bits, so ASCII characters and the raw bytes of
                        // multi-byte input pass through unchanged.
                        textBuffer[textLength++] = (byte)ch;
                    }
                    
                    break;
                }
                
            }
            
        }
        
    }
    
    /**
     * Reads a variable reference (leading $ encountered) and writes it to the
     * current attribute value or text buffer.
     * @return the character following the reference, or '$' for an escaped $$
     * @throws Exception
     */
    private int readVariable() throws Exception
    {
        
        // A second '$' is the escape for a literal dollar sign. Nothing is written in that case,
        // and '$' is returned so the caller stores it as ordinary text.
        int ch = input.read();
        if(ch!='$')
        {
            
            StringBuffer var = new StringBuffer(15);
            StringBuffer etag = new StringBuffer(7);
            
            // Parenthesised form "$(name)" or "$(name:mode)": the name runs to ')' or ':', and the
            // part after ':' names the escape mode. For example, "$(user:unesc)" gives var "user"
            // and etag "unesc".
            if(ch=='(')
            {
                ch = input.read(); // skip (
                while(ch!=')' && ch!=':')
                {
                    var.append((char)ch);
                    ch = input.read();
                }
                if(ch==':')
                {
                    // scan to ) to get escape type
                    ch = input.read(); // skip :
                    while(ch!=')')
                    {
                        etag.append((char)ch);
                        ch = input.read();
                    }
                }
                // The character after ')' is read so that, as with the bare form, the method
                // returns the first character past the reference.
                ch = input.read(); // skip )
            }
            else
            {
                // scan to the first character that isn't a letter, digit or underscore
                while((ch>96 && ch<123) || ch=='_' || (ch>47 && ch<58) || (ch>64 && ch<91))
                {
                    var.append((char)ch);
                    ch = input.read();
                }
            }
            
            // Escape-mode byte written before the variable name: 64 for escape, 65 for unesc, 66
            // otherwise, as chosen below.
            int type = 0;
            if(etag.length()==0)
            {
                // String.hashCode() is fixed by the Java specification, so hash constants can
                // stand for names; "src" hashes to 115*961 + 114*31 + 99 = 114148. With no
                // explicit mode, a reference inside one of the four listed URL attributes gets 64.
                // attrName is cleared after every attribute, so references in body text get 66.
                switch(attrName.toString().hashCode())
                {
                    case -1190993844: // onenterforward
                    case -922407108: // onenterbackward
                    case 114148: // src
                    case 3211051: // href
                        // URL attributes are escaped
                        type = 64;
                        break;
                        
                    default: // anything else is not escaped
                        type = 66;
                }
            }
            else
            {
                // An explicit mode after ':' overrides the attribute-based choice, and any mode
                // name other than the two listed falls back to 66.
                switch(etag.toString().hashCode())
                {
                    case -1294172031: // escape
                        type = 64;
                        break;
                        
                    case 111429692: // unesc
                        type = 65;
                        break;
                        
                    default:
                        type = 66;
                }
            }
            
            // The current state picks the target. Inside an attribute value the bytes become part
            // of attrValue, which flushTag() later frames with 3 and 0. In text they go to
            // textBuffer, which flushTag() frames the same way.
            if(state==4)
            {
                // add as attribute
                attrValue.append((char)0); // end of current inline string
                attrValue.append((char)type); // escape type
                attrValue.append(var.toString());
                attrValue.append((char)0); // end of variable name
                attrValue.append((char)3); // resume inline string
            }
            else
            if(state==5)
            {
                // write to text buffer
                textBuffer[textLength++] = 0x00; // end of current inline string
                textBuffer[textLength++] = (byte)type; // escape type
                // Copies var.length() bytes of the name. For "$(user:unesc)" in text, textBuffer
                // gains 0, 65, 'u', 's', 'e', 'r', 0, 3. The leading 0 closes the inline string
                // already opened by flushTag's 3, and the trailing 3 opens a new one that
                // flushTag's final 0 closes, so the framing stays balanced.
                System.arraycopy(var.toString().getBytes(), 0, textBuffer, textLength, var.length());
                textLength += var.length();
                textBuffer[textLength++] = 0x00; // end of variable name
                textBuffer[textLength++] = 3; // resume inline string
            }
            
        }
            
        // The returned value is the character that stopped the scan, or '$' for the "$$" escape,
        // and the caller processes it as ordinary input.
        return ch;
        
    }
    
    /**
     * Writes the pending tag and text when a tag declaration ends.
     */
    private void flushTag()
    {
        
        // Holds the token of the current tag when its name is in tagCodes; it stays null for
        // unknown names.
        Byte tagval;
        
        // True for start tags and self-closing tags. A self-closing tag passes through both this
        // block and the end handling below.
        if(!endTagSeen || emptyElement)
        {
            
            WAPUtils.log(this, "StartElement");
            
            // A start tag still held here had no text before this new tag, so the new tag is its
            // first child. The held tag gets the content bit and is written now.
            if(tagBytesLength!=0) // flush the previous start tag, which has content
            {
                WAPUtils.log(this, "Writing bytes "+tagBytesLength);
                tagBuffer[0] |= 0x40; // tag has content
                System.arraycopy(tagBuffer, 0, response.buffer, response.position, tagBytesLength);
                response.position += tagBytesLength;
            }
            
            // tagBuffer is reused for the tag being built, so the old count is cleared only after
            // any earlier tag has been copied out.
            tagBytesLength = 0;
            // Marks that a start tag is being built and held back. The flag is cleared once the
            // tag is written with content or closed.
            tagPending = true;
            
            // Text seen before this tag belongs to the enclosing element and must come before the
            // new tag in the output.
            if(hasText)
            {
                
                WAPUtils.log(this, "Writing text "+textLength);
                
                hasText = false;
                response.buffer[response.position++] = 3; // inline string
                System.arraycopy(textBuffer, 0, response.buffer, response.position, textLength);
                response.position += textLength;
                response.buffer[response.position++] = 0; // terminated string
                textLength = 0;
                
            }
            
            // Unknown names are logged and leave tagBytesLength at 0, so no bytes are written for
            // them now or when their closing tag arrives. Text inside them is still written.
            if((tagval = tagCodes.get(tagName.toString().trim()))==null)
            {
                String str = tagName.toString();
                WAPUtils.log(this, "Unknown tag: ["+str+"] "+str.length());
            }
            else
            {
                
                // set the tag code (the first tag byte to be sent)
                tagBuffer[0] = tagval.byteValue();
                // The tag token takes tagBuffer[0]. Attribute bytes follow from index 1, and both
                // flag bits are later ORed into index 0.
                tagBytesLength++;
                
                // write tag attributes
                if(attributes.size()>0)
                {
                    
                    // For example, <card id="c1"> leaves tagBuffer holding 39|0x80, 85, 3, 'c',
                    // '1', 0, 1. If content then follows, 0x40 is added, making the first byte
                    // 39+128+64 = 231.
                    tagBuffer[0] |= 0x80; // tag has attributes
                    
                    int sz = attributes.size();
                    for(int i=0;i<sz;i++)
                    {
                        
                        Attribute attr = attributes.elementAt(i);
                        String name = attr.name;
                        String value = attr.value;
                        
                        // Names and values are matched by their String.hashCode() values, so a
                        // name must match exactly in case and spelling; "id" is 105*31 + 100 =
                        // 3355.
                        int type = name.hashCode();
                        int subtype = value.hashCode();
                        
                        // Dispatch is on the tag token, where 28 is the token stored for "a" in
                        // tagCodes.
                        switch(tagval.intValue())
                        {
                            
                            case 28: // attributes of <a> are not encoded
                                break;
                                
                            default:
                            {
                                // attributes are matched on the hash codes of their names and values;
                                // set when the value follows the token as an inline string
                                boolean inlineValue = false;
                                
                                // Each known name takes one of two shapes: a single token that
                                // encodes both the name and a recognised value, or a token
                                // followed by the value as an inline string.
                                switch(type)
                                {
                                    case -1623821335: // emptyok
                                        // For boolean-style attributes the value hash picks the
                                        // "true" token, and any other value, including "false" or
                                        // a misspelling, picks the other one. So emptyok="true"
                                        // adds 17 and emptyok="false" adds 16.
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 17;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 16;
                                                break;
                                        }
                                        break;
                                        
                                    case -1326197564: // domain
                                        tagBuffer[tagBytesLength++] = 15;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1306735418: // ontimer
                                        tagBuffer[tagBytesLength++] = 39;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1268779017: // format
                                        tagBuffer[tagBytesLength++] = 18;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1221029593: // height
                                        tagBuffer[tagBytesLength++] = 19;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1207897698: // hspace
                                        tagBuffer[tagBytesLength++] = 20;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1207109523: // ordered
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 51;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 52;
                                                break;
                                        }
                                        break;
                                        
                                    case -1190993844: // onenterforward
                                        tagBuffer[tagBytesLength++] = 38;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1176933720: // ivalue
                                        tagBuffer[tagBytesLength++] = 21;
                                        inlineValue = true;
                                        break;
                                        
                                    case -1077554975: // method
                                        switch(subtype)
                                        {
                                            case 102230: // get
                                                tagBuffer[tagBytesLength++] = 27;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 28;
                                                break;
                                        }
                                        break;
                                        
                                    case -1012103552: // onpick
                                        tagBuffer[tagBytesLength++] = 36;
                                        inlineValue = true;
                                        break;
                                        
                                    case -922407108: // onenterbackward
                                        tagBuffer[tagBytesLength++] = 37;
                                        inlineValue = true;
                                        break;
                                        
                                    case -907987547: // scheme
                                        tagBuffer[tagBytesLength++] = 46;
                                        inlineValue = true;
                                        break;
                                        
                                    case -897917347: // tabindex
                                        tagBuffer[tagBytesLength++] = 53;
                                        inlineValue = true;
                                        break;
                                        
                                    case -843054939: // sendreferer
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 48;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 47;
                                                break;
                                        }
                                        break;
                                        
                                    case -807089584: // vspace
                                        tagBuffer[tagBytesLength++] = 78;
                                        inlineValue = true;
                                        break;
                                        
                                    case -165085519:
                                        tagBuffer[tagBytesLength++] = 74;
                                        inlineValue = true;
                                        break;
                                        
                                    case -118392817: // newcontext
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 35;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 34;
                                                break;
                                        }
                                        break;
                                        
                                    case -79017120: // optional
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 41;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 40;
                                                break;
                                        }
                                        break;
                                        
                                    case 3355: // id
                                        tagBuffer[tagBytesLength++] = 85;
                                        inlineValue = true;
                                        break;
                                        
                                    case 96681: // alt
                                        tagBuffer[tagBytesLength++] = 12;
                                        inlineValue = true;
                                        break;
                                        
                                    case 114148: // src
                                        tagBuffer[tagBytesLength++] = 50;
                                        inlineValue = true;
                                        break;
                                        
                                    case 3211051: // href
                                        tagBuffer[tagBytesLength++] = 74;
                                        inlineValue = true;
                                        break;
                                        
                                    case 3357091: // mode
                                        switch(subtype)
                                        {
                                            case 3657802: // wrap
                                                tagBuffer[tagBytesLength++] = 30;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 29;
                                                break;
                                        }
                                        break;
                                        
                                    case 3373707: // name
                                        tagBuffer[tagBytesLength++] = 33;
                                        inlineValue = true;
                                        break;
                                        
                                    case 3433509: // path
                                        tagBuffer[tagBytesLength++] = 42;
                                        inlineValue = true;
                                        break;
                                        
                                    case 3530753: // size
                                        tagBuffer[tagBytesLength++] = 49;
                                        inlineValue = true;
                                        break;
                                        
                                    case 3575610: // type
                                        // For type, each recognised keyword becomes one token. Any
                                        // other value falls to the default, which adds 55 followed
                                        // by the literal value.
                                        switch(subtype)
                                        {
                                            case -1423461112: // accept
                                                tagBuffer[tagBytesLength++] = 56;
                                                break;
                                            case -1335458389: // delete
                                                tagBuffer[tagBytesLength++] = 57;
                                                break;
                                            case -1306735418: // ontimer
                                                tagBuffer[tagBytesLength++] = 63;
                                                break;
                                            case -1249474914: // options
                                                tagBuffer[tagBytesLength++] = 69;
                                                break;
                                            case -1190993844: // onenterforward
                                                tagBuffer[tagBytesLength++] = 62;
                                                break;
                                            case -1012103552: // onpick
                                                tagBuffer[tagBytesLength++] = 60;
                                                break;
                                            case -922407108: // onenterbackward
                                                tagBuffer[tagBytesLength++] = 61;
                                                break;
                                            case 3198785: // help
                                                tagBuffer[tagBytesLength++] = 58;
                                                break;
                                            case 3449395: // prev
                                                tagBuffer[tagBytesLength++] = 70;
                                                break;
                                            case 3556653: // text
                                                tagBuffer[tagBytesLength++] = 72;
                                                break;
                                            case 108404047: // reset
                                                tagBuffer[tagBytesLength++] = 71;
                                                break;
                                            case 1216985755: // password
                                                tagBuffer[tagBytesLength++] = 59;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 55;
                                                inlineValue = true;
                                                break;
                                        }
                                        break;
                                        
                                    case 92903173: // align
                                        // For align, keywords also become single tokens. Other
                                        // values add 82 followed by the value as an inline string.
                                        switch(subtype)
                                        {
                                            case -1383228885: // bottom
                                                tagBuffer[tagBytesLength++] = 6;
                                                break;
                                            case -1364013995: // center
                                                tagBuffer[tagBytesLength++] = 7;
                                                break;
                                            case -1074341483: // middle
                                                tagBuffer[tagBytesLength++] = 9;
                                                break;
                                            case 115029: // top
                                                tagBuffer[tagBytesLength++] = 11;
                                                break;
                                            case 3317767: // left
                                                tagBuffer[tagBytesLength++] = 8;
                                                break;
                                            case 108511772: // right
                                                tagBuffer[tagBytesLength++] = 10;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 82;
                                                inlineValue = true;
                                                break;
                                        }
                                        break;
                                        
                                    case 94742904: // class
                                        tagBuffer[tagBytesLength++] = 84;
                                        inlineValue = true;
                                        break;
                                        
                                    case 97619221: // forua
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 87;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 86;
                                                break;
                                        }
                                        break;
                                        
                                    case 100343412: // iname
                                        tagBuffer[tagBytesLength++] = 22;
                                        inlineValue = true;
                                        break;
                                        
                                    case 102727412: // label
                                        tagBuffer[tagBytesLength++] = 24;
                                        inlineValue = true;
                                        break;
                                        
                                    case 110371416: // title
                                        tagBuffer[tagBytesLength++] = 54;
                                        inlineValue = true;
                                        break;
                                        
                                    case 111972721: // value
                                        tagBuffer[tagBytesLength++] = 77;
                                        inlineValue = true;
                                        break;
                                        
                                    case 113126854: // width
                                        tagBuffer[tagBytesLength++] = 79;
                                        inlineValue = true;
                                        break;
                                        
                                    case 124732746: // maxlength
                                        tagBuffer[tagBytesLength++] = 26;
                                        inlineValue = true;
                                        break;
                                        
                                    case 653829648: // multiple
                                        switch(subtype)
                                        {
                                            case 3569038: // true
                                                tagBuffer[tagBytesLength++] = 32;
                                                break;
                                            default:
                                                tagBuffer[tagBytesLength++] = 31;
                                                break;
                                        }
                                        break;
                                        
                                    case 949721053: // columns
                                        tagBuffer[tagBytesLength++] = 83;
                                        inlineValue = true;
                                        break;
                                        
                                    case 951530617: // content
                                        tagBuffer[tagBytesLength++] = 13;
                                        inlineValue = true;
                                        break;
                                        
                                    case 1900815001: // localsrc
                                        tagBuffer[tagBytesLength++] = 25;
                                        inlineValue = true;
                                        break;
                                        
                                    // Unknown attribute names are reported on standard output and
                                    // add no bytes. inlineValue stays false, so the value is
                                    // dropped too.
                                    default:
                                        System.out.println("Unknown element: "+name+" ("+type+")");
                                        break;
                                }
                                
                                if(inlineValue)
                                {
                                    tagBuffer[tagBytesLength++] = 3; // inline string
                                    // Copies value.length() bytes of the value's default-charset
                                    // encoding, framed by 3 and 0. This includes any variable
                                    // bytes embedded by readVariable().
                                    System.arraycopy(value.getBytes(), 0, tagBuffer, tagBytesLength, value.length());
                                    tagBytesLength += value.length();
                                    tagBuffer[tagBytesLength++] = 0; // terminated string
                                }
                                
                                break;
                            }
                        }
                    }
                    
                    // Closes the attribute list of this tag. It is written only when the attribute
                    // flag was set above.
                    tagBuffer[tagBytesLength++] = 1; // end of attributes
                    
                }
                
            }
            
        }
        
        // Two cases reach here: a self-closing tag just built above, and a closing tag that
        // follows its start tag with nothing in between. In both the tag has no content, so its
        // bytes are written without the content bit and no end token is needed.
        if(endTagSeen && tagPending && tagBytesLength>0)
        {
            // write to outputstream
            System.arraycopy(tagBuffer, 0, response.buffer, response.position, tagBytesLength);
            response.position += tagBytesLength;
            tagBytesLength = 0;
            tagPending = false;
        }
        else if(endTagSeen)
        {
            
            // For a closing tag after content, pending text is the element's last child and must
            // be written before the end token.
            if(hasText)
            {
                hasText = false;
                response.buffer[response.position++] = 3; // inline string
                System.arraycopy(textBuffer, 0, response.buffer, response.position, textLength);
                response.position += textLength;
                response.buffer[response.position++] = 0; // terminated string
                textLength = 0;
            }

            // This branch is reached after a known start tag was already written with its content
            // bit, so that element needs its end token here. Unknown tags produced no start bytes,
            // so they get no end token either.
            if(tagCodes.get(tagName.toString().trim())!=null) // unknown tags are skipped
                response.buffer[response.position++] = 1; // end tag
            WAPUtils.log(this, "EndElement");

            // Nothing is held back any more, so a following start tag will not try to set a
            // content bit on this element.
            tagPending = false;
            
        }
        
        // reset tag for next
        tagName.setLength(0);
        // Per-tag fields are reset so the next declaration starts clean. textBuffer and any
        // held-back tag bytes are kept, since they still belong to the output.
        endTagSeen = false;
        emptyElement = false;
        attributes.removeAllElements();
        
    }
    
    /**
     * Runs once when the class loads, before any instance can use the two tables.
     */
    static
    {
        
        // Names are lowercase and must match the source markup exactly. The token values are used
        // as given by flushTag().
        tagCodes.put("a", new Byte((byte)28));
        tagCodes.put("anchor", new Byte((byte)34));
        tagCodes.put("access", new Byte((byte)35));
        tagCodes.put("b", new Byte((byte)36));
        tagCodes.put("big", new Byte((byte)37));
        tagCodes.put("br", new Byte((byte)38));
        tagCodes.put("card", new Byte((byte)39));
        tagCodes.put("do", new Byte((byte)40));
        tagCodes.put("em", new Byte((byte)41));
        tagCodes.put("fieldset", new Byte((byte)42));
        tagCodes.put("go", new Byte((byte)43));
        tagCodes.put("head", new Byte((byte)44));
        tagCodes.put("i", new Byte((byte)45));
        tagCodes.put("img", new Byte((byte)46));
        tagCodes.put("input", new Byte((byte)47));
        tagCodes.put("meta", new Byte((byte)48));
        tagCodes.put("noop", new Byte((byte)49));
        tagCodes.put("p", new Byte((byte)32));
        tagCodes.put("postfield", new Byte((byte)33));
        tagCodes.put("prev", new Byte((byte)50));
        tagCodes.put("onevent", new Byte((byte)51));
        tagCodes.put("optgroup", new Byte((byte)52));
        tagCodes.put("option", new Byte((byte)53));
        tagCodes.put("refresh", new Byte((byte)54));
        tagCodes.put("select", new Byte((byte)55));
        tagCodes.put("setvar", new Byte((byte)62));
        tagCodes.put("small", new Byte((byte)56));
        tagCodes.put("strong", new Byte((byte)57));
        tagCodes.put("table", new Byte((byte)31));
        tagCodes.put("td", new Byte((byte)29));
        tagCodes.put("template", new Byte((byte)59));
        tagCodes.put("timer", new Byte((byte)60));
        tagCodes.put("tr", new Byte((byte)30));
        tagCodes.put("u", new Byte((byte)61));
        tagCodes.put("wml", new Byte((byte)63));
        
        // Only these five named entities are decoded; any other name is kept literally by
        // compile().
        entityMap.put("amp", "&");
        entityMap.put("quot", "\"");
        entityMap.put("lt", "<");
        entityMap.put("gt", ">");
        entityMap.put("apos", "'");
        
    }
    
    /**
     * Attribute name/value pair
     */
    final class Attribute
    {
    
        /**
         * Holds one parsed attribute's name and raw value, which may carry variable bytes from
         * readVariable(). Instances stay in attributes only until flushTag() encodes and clears
         * them.
         */
        String name;
        String value;
        
        /**
         * Constructor
         * @param name
         * @param value
         */
        Attribute(String name, String value)
        {
            
            this.name = name;
            this.value = value;
            
        }
        
    }
    
    /**
     * Internal parser variables
     */
    private WAPResponse response;
    /**
     * Body text collected since the last tag, including decoded entities and variable bytes.
     * flushTag() writes it as an inline string and empties it, and textLength counts the bytes in
     * use.
     */
    private final byte textBuffer[] = new byte[1400];
    private int textLength;
    /**
     * Number of bytes of a held-back start tag in tagBuffer. Zero means nothing is held, either
     * because no tag is pending or because the tag was unknown.
     */
    private int tagBytesLength;
    private final byte tagBuffer[] = new byte[1400];
    /**
     * Current parser state; the switch in compile() lists what each value means.
     */
    private byte state;
    /**
     * Set when text was found before a '<', which tells flushTag() to write textBuffer before the
     * next tag or end token.
     */
    private boolean hasText;
    /**
     * Created afresh in each compile() call from a snapshot of response.output.
     */
    private InputStream input;
    /**
     * Set when a '/' marks a closing or self-closing tag, and cleared at the end of every
     * flushTag().
     */
    private boolean endTagSeen;
    private boolean emptyElement; // eg, tags such as <input /> (no body or close tag)
    /**
     * True while a start tag has been built and not yet written, waiting to see whether content
     * follows.
     */
    private boolean tagPending;
    /**
     * Attributes of the current tag in source order, which is also the order their tokens are
     * written.
     */
    private final Vector<Attribute> attributes = new Vector<>(10);
    /**
     * Collected tag name, possibly with a trailing space, and cleared by flushTag() after each
     * declaration.
     */
    private final StringBuffer tagName = new StringBuffer(20);
    /**
     * Attribute name being read in state 3, and also consulted by readVariable() to choose the
     * default escape mode.
     */
    private final StringBuffer attrName = new StringBuffer(20);
    /**
     * Attribute value being read in state 4, including decoded entities and embedded variable
     * bytes.
     */
    private final StringBuffer attrValue = new StringBuffer(100);
    
}

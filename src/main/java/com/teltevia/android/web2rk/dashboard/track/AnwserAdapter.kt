/*
 * Shows a list of Survey items as question-and-answer rows in a RecyclerView. onCreateViewHolder
 * inflates answer_item rows, and onBindViewHolder passes each Survey's question and value to the
 * ViewHolder. The ViewHolder strips HTML with Jsoup before showing the text.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.teltevia.android.web2rk.R

import kotlinx.android.extensions.LayoutContainer
import android.widget.TextView

import org.jsoup.Jsoup

class AnwserAdapter (val context:Context?, val answerList: List<Survey>): RecyclerView.Adapter<AnwserAdapter.ViewHolder>(){

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val v=LayoutInflater.from(parent.context).inflate(R.layout.answer_item,parent,false)
        return ViewHolder(v)
    }

    /**
     * Rows are recycled, so both text views are set on every bind to overwrite the previous item.
     */
    override fun onBindViewHolder(holder:ViewHolder, position: Int) {
        val anwser=answerList[position]
        holder.setQuestion(anwser.question)
        holder.setAnwser(anwser.value)


    }

    override fun getItemCount(): Int {

        return answerList.size
    }

    inner class ViewHolder(override val containerView: View):RecyclerView.ViewHolder(containerView),LayoutContainer{

        fun setQuestion(question:String){
            // Jsoup drops tags and decodes entities, so "<b>Q&amp;A</b>" shows as "Q&A".
            containerView.findViewById<TextView>(R.id.txt_question).text= Jsoup.parse(question).text()

        }

        fun setAnwser(anwser:String){
            var item:String = ""
            // Multiple answers are joined with ";;"
            if(anwser.contains(";;",true)){
                // For example, "Red;;Blue" becomes "Red, Blue" before tags are stripped.
                item=anwser.replace(";;", ", ")

            }else{
                item=anwser
            }
            // Tags are removed after the separators are replaced, so markup inside each answer is
            // also dropped.
            containerView.findViewById<TextView>(R.id.txt_answer).text= Jsoup.parse(item).text()
        }

    }
}
